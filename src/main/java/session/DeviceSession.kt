package session

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import configuration.DeviceConfiguration2

/**
 * The editing of one device's configuration on the configuration screens: the configuration as
 * read (initial) and as edited, the UI profile that shows it, and the display values.
 */
interface DeviceSession {

    val visibilityInfo: VisibilityInfo
    val healthStatusInfo: HealthStatusInfo

    var initialConfiguration: DeviceConfiguration2
    var editedConfiguration: DeviceConfiguration2
    var deviceProfile: DeviceProfile
    var uiProfile: UiProfile
    var currentScreen: Screen

    fun hasTrendingParameter(screen: Screen): Boolean

    fun hasVisibleEditableParameter(screen: Screen): Boolean

    fun getScreenImage(screen: Screen): String?

    fun isTrendingSupported(displayParameter: DisplayParameter): Boolean

    fun setDisplayValue(displayParameter: DisplayParameter, newDisplayValue: Any)

    fun initialize(config: DeviceConfiguration2, editedConfig: DeviceConfiguration2?, customUiProfile: UiProfile?)

    fun loadConfiguration(configuration: DeviceConfiguration2)

    fun isEditable(displayParameter: DisplayParameter): Boolean

    fun canReset(displayParameter: DisplayParameter): Boolean

    fun getEditedValue(parameter: DisplayParameter): Any?

    fun getInitialValue(displayParameter: DisplayParameter): Any?

    fun hasPendingChanges(): Boolean

    fun setDisplayedParameters(parameters: Set<DisplayParameter>)

    fun loadUiProfile(uiProfile: UiProfile)

    fun isPropertyChanged(p: DeviceProperty): Boolean

    /** The profile of the device shown. */
    val device: DeviceProfile get() = editedConfiguration.deviceProfile

    /** The device's settings as edited. */
    val settings: DeviceConfiguration2 get() = editedConfiguration

    /** Sets the values [function] computes for the device properties [outputProperties]. */
    fun writeValues(function: JavaScriptFunction, outputProperties: Collection<String>) =
        applyJavaScriptFunction(function, outputProperties.toSet())

    /** Whether the device holds a value of [property]. */
    fun supports(property: DeviceProperty): Boolean = initialConfiguration.includes(property)

    fun applyJavaScriptFunction(javaScriptFunction: JavaScriptFunction, outputProperties: Set<String>)

    fun getHeaderInfo(): HeaderInfo

    fun setExpertMode(expertModeEnabled: Boolean)

    fun reset()

    fun updateConfiguration(newConfiguration: DeviceConfiguration2, initialFilter: DevicePropertyFilter, editedFilter: DevicePropertyFilter)

    /** Whether the property can be written to the device in its current state. */
    fun isWritable(property: DeviceProperty): Boolean = initialConfiguration.isWritable(property)

    /** The configuration being edited. */
    fun getConfiguration(): DeviceConfiguration2 = editedConfiguration

    /** The values as edited so far: the configuration being edited. */
    val currentValues: DeviceConfiguration2
        get() = editedConfiguration

    /** Same as [uiProfile]. */
    fun getUiDefinition(): UiProfile = uiProfile

    /** Same as [getEditedValue]. */
    fun getDisplayValue(parameter: DisplayParameter): Any? = getEditedValue(parameter)

    /** Same as [visibilityInfo]. */
    fun getVisibilityFilter(): VisibilityInfo = visibilityInfo

    /** What the header of the configuration screens shows. */
    data class HeaderInfo(
        val screenName: String,
        val installationLocation: String,
        val mpSerialNumber: String,
        val profileInfo: String
    )
}

/**
 * Decides which sections and parameters of a session are shown.
 */
interface VisibilityInfo {
    fun setDeviceSession(session: DeviceSession)
    fun refresh()
    fun onPropertiesChanged(properties: Set<DeviceProperty>)
    fun setDisplayedParameters(parameters: Set<DisplayParameter>)
    fun setExpertMode(expertModeEnabled: Boolean)
    fun isSectionVisible(section: Section): Boolean
    fun isParameterVisible(parameter: DisplayParameter): Boolean
}

/**
 * Keeps the health status (ok, warning, error) of the parameters of a session.
 */
interface HealthStatusInfo {
    fun setDeviceSession(session: DeviceSession)
    fun refresh()
    fun onPropertiesChanged(properties: Set<DeviceProperty>)
}
