/*
 * Stateless supplier that always returns false, used for the cloud overview's continue visibility.
 */
package ch.evvarix.nfcapp.ui.activities.cloud.ownership

internal object CloudOverviewHiddenSupplier : () -> Boolean {
    override fun invoke(): Boolean = false
}
