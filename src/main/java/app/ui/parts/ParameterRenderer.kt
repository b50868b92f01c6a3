/*
 * Wraps another StateRenderer and styles one parameter row after the wrapped renderer has drawn
 * it. Each render first applies the validation state, which sets the normal or error backgrounds
 * and may show a message. Only when no validation message was shown is the editor state applied.
 * The wrapped renderer's style must be a ParameterRenderStyle, or construction fails on the cast.
 * A WARNING validation state is not handled and throws.
 */
package app.ui.parts

import android.view.View
import app.binding.Validation
import app.ui.editor.RenderInfo
import app.ui.editor.RenderStyle
import app.ui.editor.StateRenderer
import app.ui.editor.StatefulEditor

class ParameterRenderer(private val baseRenderer: StateRenderer, private val viewHolder: ParameterViewHolder) : StateRenderer {
    private val style: ParameterRenderStyle

    init {
        // Throws ClassCastException when the base renderer uses a different style type.
        style = baseRenderer.getStyle() as ParameterRenderStyle
    }

    override fun getStyle(): RenderStyle {
        return style
    }

    override fun render(info: RenderInfo) {
        // The base renderer runs first, so the row styling below is applied after it.
        baseRenderer.render(info)

        val wasError = applyValidationState(info)
        if (!wasError) {
            applyEditorState(info)
        }
    }

    private fun applyEditorState(info: RenderInfo) {
        val editorState = info.getEditorState()
        // The three settled states hide the message. EDITING shows the info's message in the
        // normal text color. Any other state throws.
        when (editorState) {
            StatefulEditor.EditorState.UNINITIALIZED, StatefulEditor.EditorState.INITIALIZED, StatefulEditor.EditorState.CHANGED -> hideInfoView()

            StatefulEditor.EditorState.EDITING -> showMessage(info, Validation.State.OK)

            else -> throw IllegalStateException("Unknown editor state: $editorState")
        }
    }

    // Returns true when a validation message is shown, so the editor state is not applied.
    private fun applyValidationState(info: RenderInfo): Boolean {
        val validationState = info.getValidationState()
        return when (validationState) {
            Validation.State.OK -> {
                applyNormalStyle()
                false
            }

            Validation.State.OK_WITH_STICKY_TEXT -> {
                applyNormalStyle()
                showMessage(info, Validation.State.OK_WITH_STICKY_TEXT)
                true
            }

            // Any render carrying WARNING fails here before the editor state is considered.
            Validation.State.WARNING -> throw UnsupportedOperationException("No strategy for WARNING defined.")

            // The message is shown in the error color, then the row switches to error styling.
            Validation.State.ERROR -> {
                showMessage(info, Validation.State.ERROR)
                applyErrorStyle()
                true
            }

            else -> throw IllegalStateException("Unknown validation state: $validationState")
        }
    }

    /**
     * The error style is the mirror of applyNormalStyle: the switcher loses its background and the
     * parameter box gets the error one. A missing marker or box is skipped.
     */
    private fun applyErrorStyle() {
        val marker = viewHolder.getValidationMarker()
        marker?.visibility = View.VISIBLE
        viewHolder.getSwitcher().background = null
        val box = viewHolder.getParameterBox()
        box?.background = style.getErrorBackground()
    }

    /**
     * Shows the normal background on the switcher and clears any error background left on the
     * parameter box.
     */
    private fun applyNormalStyle() {
        val marker = viewHolder.getValidationMarker()
        if (marker != null) {
            marker.visibility = View.INVISIBLE
        }
        viewHolder.getSwitcher().background = style.getNormalBackground()
        val box = viewHolder.getParameterBox()
        box?.background = null
    }

    /**
     * Does nothing when the layout has no validation message view.
     */
    private fun hideInfoView() {
        val message = viewHolder.getValidationMessage()
        if (message == null) return
        message.visibility = View.INVISIBLE
    }

    /**
     * Only ERROR uses the error text color; every other state passed in uses the normal color.
     */
    private fun showMessage(info: RenderInfo, validationState: Validation.State) {
        val textColor = if (validationState == Validation.State.ERROR) style.getErrorTextColor() else style.getTextColor()
        val message = viewHolder.getValidationMessage() ?: return
        message.text = info.getMessage()
        message.setTextColor(textColor)
        message.visibility = View.VISIBLE
    }
}
