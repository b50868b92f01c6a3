package ch.evvarix.nfcapp.ui.activities

/**
 * Function object for callers that need an action doing nothing.
 */
internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
