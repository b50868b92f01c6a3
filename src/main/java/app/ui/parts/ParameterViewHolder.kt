/*
 * Finds the views of one parameter row once, in the constructor, and keeps them for renderers and
 * binders to read through getters. Views a layout may omit are nullable. The switcher, displayView
 * and editorView are required. Label and unit views are looked up under the switcher twice, once
 * with the display child id and once with the editor child id, so each face of the switcher has
 * its own pair.
 */
package app.ui.parts

import android.view.View
import android.widget.TextView
import android.widget.ViewSwitcher
import app.ui.ViewUtils
import ch.evvarix.nfcapp.R

class ParameterViewHolder(private val root: View) {
    /**
     * Nullable fields stay null when the layout lacks that view, and callers use ?. or null checks
     * before touching them.
     */
    private val parameterBox: View?
    private val validationMarker: View?
    private val validationMessage: TextView?
    private val displayLabel: TextView?
    private val displayUnit: TextView?
    private val displayView: View
    private val editorLabel: TextView?
    private val editorUnit: TextView?
    private val editorView: View
    private val switcher: ViewSwitcher

    init {
        parameterBox = ViewUtils.findViewByIds(root, R.id.parameter_box)
        validationMarker = ViewUtils.findViewByIds(root, R.id.validation_marker)
        validationMessage = ViewUtils.findViewByIds(root, R.id.validation_message) as TextView?
        switcher = ViewUtils.findViewByIds(root, R.id.switcher) as ViewSwitcher
        // Searched inside the switcher rather than the root, using the display child id followed
        // by the label id.
        displayLabel = ViewUtils.findViewByIds(switcher, R.id.displayChild, R.id.label) as TextView?
        displayView = ViewUtils.findViewByIds(switcher, R.id.displayView)
        displayUnit = ViewUtils.findViewByIds(switcher, R.id.displayChild, R.id.unit) as TextView?
        editorLabel = ViewUtils.findViewByIds(switcher, R.id.editorChild, R.id.label) as TextView?
        editorView = ViewUtils.findViewByIds(switcher, R.id.editorView)
        editorUnit = ViewUtils.findViewByIds(switcher, R.id.editorChild, R.id.unit) as TextView?
    }

    fun getDisplayLabel(): TextView? {
        return displayLabel
    }

    fun getDisplayUnit(): TextView? {
        return displayUnit
    }

    fun getEditorLabel(): TextView? {
        return editorLabel
    }

    fun getEditorUnit(): TextView? {
        return editorUnit
    }

    fun getParameterBox(): View? {
        return parameterBox
    }

    fun getRoot(): View {
        return root
    }

    fun getSwitcher(): ViewSwitcher {
        return switcher
    }

    fun getValidationMarker(): View? {
        return validationMarker
    }

    fun getValidationMessage(): TextView? {
        return validationMessage
    }
}
