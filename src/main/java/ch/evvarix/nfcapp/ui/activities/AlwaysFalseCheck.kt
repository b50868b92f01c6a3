/*
 * Supplies a constant false whenever this shared boolean function is invoked.
 */
package ch.evvarix.nfcapp.ui.activities

internal object AlwaysFalseCheck : () -> Boolean {
    override fun invoke() = false
}
