/*
 * Declares a contract for tracking which sections and display parameters are checked: queries,
 * reactions to a changed checkbox, and direct setters.
 */
package ch.evvarix.nfcapp.ui.activities

import androidx.appcompat.widget.AppCompatCheckBox
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Section

interface SectionSelectionListener {
    fun isSectionSelected(section: Section?): Boolean

    fun isParameterSelected(displayParameter: DisplayParameter?): Boolean

    /**
     * Receives the checkbox along with its section, which may be null, so implementations must
     * handle that case.
     */
    fun onSectionCheckChanged(section: Section?, checkBox: AppCompatCheckBox)

    fun onParameterCheckChanged(displayParameter: DisplayParameter?, checkBox: AppCompatCheckBox)

    fun setSectionSelected(section: Section?, selected: Boolean)

    fun setParameterSelected(displayParameter: DisplayParameter?, selected: Boolean)
}
