/*
 * Stateless supplier that always returns false, used for the login screen's back visibility.
 */
package ch.evvarix.nfcapp.ui.activities.cloud.ownership

internal object InitialLogInFalseSupplier : () -> Boolean {
    override fun invoke(): Boolean = false
}
