/*
 * Declares the contract of a configuration editing view: it holds an initial and an edited
 * DeviceConfiguration, renders DisplayParameter values for the current UiProfile and
 * ConfigurationState, and tracks dirtiness, validity and saving. ConfigResultHandler relies on
 * editedConfiguration, propertyFilter and showConfiguration to merge a returned configuration into
 * the view. The three default methods map saveState onto applyConfiguration and reset onto
 * discardChanges, and leave ignoreExpertModeFor empty for implementations to override.
 */
package ch.evvarix.nfcapp.ui.activities

import binding.ConfigurationBinding
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import session.DeviceSession as ConfigurationPropertyFilter
import configuration.DeviceConfiguration2 as DeviceConfiguration

interface ConfigurationUi {

    /**
     * The factory may return null for a state.
     */
    fun setDefinitionFactory(factory: (ConfigurationState) -> ConfigurationUiImpl.StateDefinition?)

    /**
     * ConfigResultHandler asks this, through isPropertyChanged, which properties the user has
     * changed.
     */
    val propertyFilter: ConfigurationPropertyFilter

    val state: ConfigurationState

    fun getDisplayValue(parameter: DisplayParameter): Any?

    fun setSelectionHelper(selectionHelper: SelectionHelper?)

    fun bind(binding: ConfigurationBinding)

    fun refreshViews()

    fun formatValue(displayParameter: DisplayParameter): String

    fun applyState(state: ConfigurationState, definition: ConfigurationUiImpl.StateDefinition)

    fun resetState()

    fun setDisplayValue(
        displayParameter: DisplayParameter,
        newDisplayValue: Any
    )

    fun isDirty(): Boolean

    /**
     * The set's element type allows null entries.
     */
    fun updateHiddenParameters(hiddenParameters: Set<DisplayParameter?>)

    fun refreshScreen()

    val configuration: DeviceConfiguration

    fun setExpertMode(expertModeEnabled: Boolean)

    val editedConfiguration: DeviceConfiguration

    val uiProfile: UiProfile

    /**
     * ConfigResultHandler passes DevicePropertyFilter.ALL_PROPERTIES as initialFilter, and as
     * editedFilter a filter that accepts only the properties it chose to take.
     */
    fun showConfiguration(
        newConfiguration: DeviceConfiguration,
        initialFilter: DevicePropertyFilter,
        editedFilter: DevicePropertyFilter
    )

    fun showNotification(notificationBarMessage: Int)

    fun setUiProfile(uiProfile: UiProfile)

    fun clearNotification()

    fun loadConfiguration(
        configuration: DeviceConfiguration,
        editedConfiguration: DeviceConfiguration?,
        customUiProfile: UiProfile?
    )

    val isSaveEnabled: Boolean

    fun getScreenIndex(): Int

    fun save()

    fun isValid(): Boolean

    fun discardChanges()

    fun showChanges(configuration: DeviceConfiguration, editedConfiguration: DeviceConfiguration?)

    fun finishEditing()

    fun showScreen(screenIndex: Int)

    fun hideKeyboard()

    /**
     * Reached through saveState with a non-null edited configuration.
     */
    fun applyConfiguration(configuration: DeviceConfiguration, editedConfiguration: DeviceConfiguration?)

    fun scrollToTop()

    fun formatLabel(displayParameter: DisplayParameter): String

    fun setState(newState: ConfigurationState)

    /** Holds [initialConfiguration] and [editedConfiguration] as the pair shown. */
    fun saveState(initialConfiguration: DeviceConfiguration, editedConfiguration: DeviceConfiguration) =
        applyConfiguration(initialConfiguration, editedConfiguration)

    /** Drops the edits. */
    fun reset() = discardChanges()

    /** Shows [parameters] even where they are for experts only; a view without an expert mode shows all anyway. */
    fun ignoreExpertModeFor(parameters: Set<DisplayParameter>) {}
}
