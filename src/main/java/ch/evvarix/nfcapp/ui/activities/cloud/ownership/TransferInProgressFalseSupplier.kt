/*
 * Stateless supplier that always returns false, used for the transfer-progress back visibility.
 */
package ch.evvarix.nfcapp.ui.activities.cloud.ownership

internal object TransferInProgressFalseSupplier : () -> Boolean {
    override fun invoke(): Boolean = false
}
