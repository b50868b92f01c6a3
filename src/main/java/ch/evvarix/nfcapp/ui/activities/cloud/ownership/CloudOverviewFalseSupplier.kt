/*
 * Stateless supplier that always returns false, used for the cloud overview's back visibility.
 */
package ch.evvarix.nfcapp.ui.activities.cloud.ownership

internal object CloudOverviewFalseSupplier : () -> Boolean {
    override fun invoke(): Boolean = false
}
