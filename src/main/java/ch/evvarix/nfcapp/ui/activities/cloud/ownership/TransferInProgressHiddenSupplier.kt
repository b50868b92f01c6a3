/*
 * Stateless supplier that always returns false, used for the transfer-progress continue
 * visibility.
 */
package ch.evvarix.nfcapp.ui.activities.cloud.ownership

internal object TransferInProgressHiddenSupplier : () -> Boolean {
    override fun invoke(): Boolean = false
}
