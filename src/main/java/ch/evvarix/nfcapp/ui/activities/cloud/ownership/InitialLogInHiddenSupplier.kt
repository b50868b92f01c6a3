/*
 * Stateless supplier that always returns false, used for the login screen's continue visibility.
 */
package ch.evvarix.nfcapp.ui.activities.cloud.ownership

internal object InitialLogInHiddenSupplier : () -> Boolean {
    override fun invoke(): Boolean = false
}
