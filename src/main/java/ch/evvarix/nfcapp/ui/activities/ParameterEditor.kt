/*
 * Edits one display parameter's value. onValueChange shows the session's value in both the display
 * text and the editor field, and onSwitchStateChange flips the ViewSwitcher between them. commit,
 * run by the Done key or by save, parses the field, checks the range and posts the value on the
 * binding that onInitBinding or onLateBind supplied. The editor state and validation kept here go
 * to the renderer on every render; refuse marks the entry as an error and shows the range as its
 * message, which stays through validated until a new value or a successful commit.
 */
package ch.evvarix.nfcapp.ui.activities

import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.core.content.ContextCompat
import app.binding.Validation
import app.binding.ValueChange
import app.ui.editor.RenderInfo
import app.ui.editor.StateRenderer
import app.ui.editor.StatefulEditor.EditorState
import app.ui.parts.ParameterRenderStyle
import app.ui.parts.ParameterRenderer
import app.ui.parts.ParameterViewHolder
import binding.ConfigurationBinding
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.config.impl.ChangeSetCalculator
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import values.EditableValue
import java.math.BigDecimal

/**
 * The value editor of one display parameter on the configuration screen: a text showing the value
 * and, in edit mode, a text field. A value the user enters (IME action) is posted on the binding;
 * a number outside the parameter's range is refused and shown as an error instead.
 */
class ParameterEditor(
    private val viewHolder: ParameterViewHolder,
    private val parameter: DisplayParameter,
    private val editable: Boolean,
    private val calculator: ChangeSetCalculator,
) : EditableValue<Any> {

    private val displayView = viewHolder.getSwitcher().findViewById<TextView>(R.id.displayView)
    private val editorView = viewHolder.getSwitcher().findViewById<EditText>(R.id.editorView)
    /**
     * setStateRenderer can replace it; the default is a ParameterRenderer around a renderer that
     * only supplies the style and draws nothing itself.
     */
    private var renderer: StateRenderer
    private var binding: ConfigurationBinding? = null
    /**
     * A non-editable parameter stays locked, whatever setSwitchLocked is given.
     */
    private var switchLocked = !editable
    /**
     * The value last shown or committed; it is posted as the old value of the next change.
     */
    private var value: Any? = null
    private var editorState = EditorState.UNINITIALIZED
    private var validation: Validation.State = Validation.State.OK
    /**
     * Set by validated; refuse writes the range into it only while it is empty.
     */
    private var message: CharSequence? = null

    init {
        val context = viewHolder.getRoot().context
        val style = ParameterRenderStyle(
            ContextCompat.getColor(context, R.color.evvarix_gray_medium),
            ContextCompat.getColor(context, R.color.error),
            ColorDrawable(ContextCompat.getColor(context, R.color.white)),
            ColorDrawable(ContextCompat.getColor(context, R.color.background_error)),
        )
        renderer = ParameterRenderer(object : StateRenderer {
            override fun getStyle() = style
            override fun render(info: RenderInfo) {}
        }, viewHolder)
        if (parameter.displayType == DisplayParameter.DisplayType.NUMBER) {
            // Number fields take decimals and a sign; the range is still checked in commit.
            editorView.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        }
        editorView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) commit()
            // Returns true only for Done, so any other action keeps its default handling.
            actionId == EditorInfo.IME_ACTION_DONE
        }
    }

    /** Takes the entered text as the new value, unless it is refused. */
    fun commit() {
        val text = editorView.text.toString().trim()
        val newValue: Any = if (parameter.displayType == DisplayParameter.DisplayType.NUMBER) {
            // Text that does not parse, such as "12,5" or an empty field, is refused; returning
            // early leaves the value and editor state unchanged.
            val number = text.toBigDecimalOrNull() ?: return refuse()
            // Missing bounds are not checked. Example: with bounds 0 and 100, "150" and "-0.5" are
            // refused, while "42.0" is posted as BigDecimal 42.0.
            val min = parameter.minValue?.let { calculator.convert(parameter, it) }
            val max = parameter.maxValue?.let { calculator.convert(parameter, it) }
            if (min != null && number < min || max != null && number > max) {
                return refuse()
            }
            number
        } else {
            text
        }
        // Cleared before posting so an earlier refusal does not linger; an
        // IllegalArgumentException from post refuses the value and keeps the old one.
        validation = Validation.State.OK
        try {
            // Without a binding nothing is posted, yet the value is still kept and marked CHANGED.
            binding?.post(ValueChange.create(this, parameter.name, value, newValue))
        } catch (e: IllegalArgumentException) {
            return refuse()
        }
        value = newValue
        editorState = EditorState.CHANGED
        render()
    }

    private fun refuse() {
        validation = Validation.State.ERROR
        // The range is written only when no message is set and at least one bound exists; a
        // missing bound leaves its side empty, e.g. "0 – " with only a minimum.
        if (message.isNullOrEmpty() && (parameter.minValue != null || parameter.maxValue != null)) {
            // the parameter's range, as the session gives it for the parameter's hint
            message = String.format("%s \u2013 %s",
                parameter.minValue?.let { calculator.formatValue(parameter, it) } ?: "",
                parameter.maxValue?.let { calculator.formatValue(parameter, it) } ?: "")
        }
        render()
    }

    private fun show(newValue: Any?) {
        value = newValue
        // Both views get the same formatted text, so opening the editor starts from the value
        // shown.
        val text = newValue?.let { calculator.formatValue(parameter, it) } ?: ""
        displayView.text = text
        editorView.setText(text)
    }

    /** Whether the value entered last was refused. */
    val isRefused: Boolean
        get() = validation == Validation.State.ERROR

    private fun render() {
        renderer.render(RenderInfo(editorState, validation, message ?: ""))
    }

    override fun setSwitchLocked(switchLocked: Boolean) {
        this.switchLocked = switchLocked || !editable
    }

    override fun isSwitchable(): Boolean = !switchLocked

    override fun getDisplayView(): View = displayView

    override fun getEditorView(): View = editorView

    override fun getRootView(): View = viewHolder.getRoot()

    override fun setStateRenderer(stateRenderer: StateRenderer) {
        renderer = stateRenderer
    }

    override fun getStateRenderer(): StateRenderer = renderer

    override fun onInitBinding(binding: ConfigurationBinding) {
        this.binding = binding
    }

    override fun onLateBind(binding: ConfigurationBinding, propertyName: String) {
        this.binding = binding
    }

    override fun onSwitchStateChange(change: ValueChange<EditableValue.SwitchState>) {
        // Edit mode needs both an EDIT request and an unlocked editor; a locked editor keeps
        // showing the display view.
        val edit = change.newValue == EditableValue.SwitchState.EDIT && isSwitchable()
        val switcher: ViewSwitcher = viewHolder.getSwitcher()
        // Child 1 of the switcher is shown for editing, child 0 otherwise.
        switcher.displayedChild = if (edit) 1 else 0
        // Leaving edit mode keeps CHANGED; only EDITING falls back to INITIALIZED.
        if (!edit && editorState == EditorState.EDITING) {
            editorState = EditorState.INITIALIZED
        } else if (edit) {
            editorState = EditorState.EDITING
        }
        render()
    }

    override fun onValueChange(change: ValueChange<Any>) {
        show(change.newValue)
        // A new value from the binding clears a refusal.
        validation = Validation.State.OK
        if (editorState == EditorState.UNINITIALIZED) {
            editorState = EditorState.INITIALIZED
        }
        render()
    }

    override fun validated(validation: Validation) {
        message = validation.message
        // The message is taken as given, but an ERROR set by refuse is not overwritten here.
        if (this.validation != Validation.State.ERROR) {
            this.validation = validation.state
        }
        render()
    }

    /**
     * Any text that the BigDecimal constructor cannot parse gives null.
     */
    private fun String.toBigDecimalOrNull(): BigDecimal? = try {
        BigDecimal(this)
    } catch (e: NumberFormatException) {
        null
    }
}
