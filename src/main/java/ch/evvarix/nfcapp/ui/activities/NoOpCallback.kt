/*
 * Provides a shared no-argument callback that returns Unit and does nothing.
 */
package ch.evvarix.nfcapp.ui.activities

internal object NoOpCallback : () -> Unit {
    override fun invoke() = Unit
}
