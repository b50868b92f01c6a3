/*
 * Wraps a spinner's OnItemSelectedListener so each selection is handled by the wrapped listener
 * first and then, when the parameter is being edited and its value changed, opens the UI's change
 * warning for the new value.
 */
package ch.evvarix.nfcapp.ui.activities

import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import values.EditableValue
import values.SpinnerValueListener

/**
 * The wrapped listener must also be a SpinnerValueListener, since both callbacks cast it and the
 * cast throws otherwise.
 */
class SpinnerSelectionListener internal constructor(
    private val listener: OnItemSelectedListener, private val impl: ConfigurationUiImpl,
    private val parameter: DisplayParameter, private val editable: EditableValue<*>
) : OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View,
        position: Int,
        id: Long
    ) {
        // The old value is captured before delegating, the new one after. The warning opens only
        // while editing, and only when they differ.
        val oldIndex = (listener as SpinnerValueListener).getSelectedValue()
        listener.onItemSelected(parent, view, position, id)
        // The new value is the property filter's edited value for the parameter, compared with the
        // previous selection by equality.
        val newIndex = impl.propertyFilter.getEditedValue(parameter)
        if (editable.isEditing() && oldIndex != newIndex) {
            impl.openChangeWarning(parameter, newIndex)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        (listener as SpinnerValueListener).onNothingSelected(parent)
    }
}
