/*
 * Returns false on every call as a singleton no-argument boolean function.
 */
package ch.evvarix.nfcapp.ui.activities

internal object AlwaysFalseSupplier : () -> Boolean {
    override fun invoke() = false
}
