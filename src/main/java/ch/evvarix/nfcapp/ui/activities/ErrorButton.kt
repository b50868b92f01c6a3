package ch.evvarix.nfcapp.ui.activities

/**
 * A button offered on an error state (e.g. "try again"): selecting it in the state's button list
 * runs [onClick].
 */
abstract class ErrorButton(title: String) : ActionListItem(title) {
    abstract fun onClick()

    override fun onSelected() = onClick()
}
