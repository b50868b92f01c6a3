/*
 * Implements EditableValue by forwarding almost every call to a delegate that can be replaced
 * through setDelegate. Labels and the root view stay tied to the shared ParameterViewHolder.
 * getRootView is the only override that does not use the delegate. Every other override
 * dereferences it with !!, so a non-null delegate must be set before any of them runs.
 */
package app.ui.parts

import android.view.View
import binding.ConfigurationBinding
import app.binding.Validation
import app.binding.ValueChange
import app.binding.annotation.BindingChange
import app.binding.annotation.BindingInit
import app.binding.annotation.BindingLate
import values.EditableValue
import app.ui.editor.StateRenderer

class SwitchableValueBinder<V>(private val viewHolder: ParameterViewHolder) : EditableValue<V> {
    private var delegate: EditableValue<V>? = null

    /**
     * Writes the same label and unit to both the display and editor faces, so switching faces
     * shows matching text. Views missing from the layout are skipped.
     */
    fun setLabels(parameterLabel: String?, unit: String?) {
        viewHolder.getDisplayLabel()?.setText(parameterLabel)
        viewHolder.getDisplayUnit()?.setText(unit)
        viewHolder.getEditorLabel()?.setText(parameterLabel)
        viewHolder.getEditorUnit()?.setText(unit)
    }

    /**
     * Null is accepted, but any forwarded call made afterward throws NullPointerException.
     */
    fun setDelegate(switchValue: EditableValue<V>?) {
        delegate = switchValue
    }



    override fun setSwitchLocked(isSwitchLocked: Boolean) {
        delegate!!.setSwitchLocked(isSwitchLocked)
    }

    override fun isSwitchable(): Boolean {
        return delegate!!.isSwitchable()
    }

    override fun getDisplayView(): View {
        return delegate!!.getDisplayView()
    }

    override fun setStateRenderer(stateRenderer: StateRenderer) {
        delegate!!.setStateRenderer(stateRenderer)
    }

    override fun getEditorView(): View {
        return delegate!!.getEditorView()
    }

    /**
     * Answered from the holder, so it works even before a delegate is set.
     */
    override fun getRootView(): View {
        return viewHolder.getRoot()
    }

    override fun getStateRenderer(): StateRenderer {
        return delegate!!.getStateRenderer()
    }

    @BindingInit
    override fun onInitBinding(binding: ConfigurationBinding) {
        delegate!!.onInitBinding(binding)
    }

    @BindingLate
    override fun onLateBind(binding: ConfigurationBinding, propertyName: String) {
        delegate!!.onLateBind(binding, propertyName)
    }

    /**
     * The switch-state callback is declared with the property name "SwitchableValue.SwitchState".
     * The value and validation callbacks below are declared with "?".
     */
    @BindingChange(propertyName = "SwitchableValue.SwitchState")
    override fun onSwitchStateChange(change: ValueChange<EditableValue.SwitchState>) {
        delegate!!.onSwitchStateChange(change)
    }

    @BindingChange(propertyName = "?")
    override fun onValueChange(change: ValueChange<V>) {
        delegate!!.onValueChange(change)
    }

    @BindingChange(propertyName = "?")
    override fun validated(validation: Validation) {
        delegate!!.validated(validation)
    }
}
