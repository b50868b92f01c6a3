/*
 * Returns true on every call as a singleton no-argument boolean function.
 */
package ch.evvarix.nfcapp.ui.activities

internal object AlwaysTrueGetter : () -> Boolean {
    override fun invoke() = true
}
