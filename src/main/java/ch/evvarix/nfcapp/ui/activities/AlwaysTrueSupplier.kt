/*
 * Singleton function of no arguments whose result is true on every call.
 */
package ch.evvarix.nfcapp.ui.activities

internal object AlwaysTrueSupplier : () -> Boolean {
    override fun invoke() = true
}
