/*
 * Supplies a constant true whenever this shared boolean function is invoked.
 */
package ch.evvarix.nfcapp.ui.activities

internal object AlwaysTrueCheck : () -> Boolean {
    override fun invoke() = true
}
