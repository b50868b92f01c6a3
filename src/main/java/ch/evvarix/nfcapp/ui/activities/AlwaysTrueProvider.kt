/*
 * Answers true each time it is invoked, taking no arguments at all.
 */
package ch.evvarix.nfcapp.ui.activities

internal object AlwaysTrueProvider : () -> Boolean {
    override fun invoke() = true
}
