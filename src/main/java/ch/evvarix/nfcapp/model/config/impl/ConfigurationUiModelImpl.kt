/*
 * Keeps two copies of a device configuration, one as read from the device and one that the user
 * edits, and connects them to a UI binding. A session starts with initialize or loadConfiguration,
 * which set both configurations, the device profile and the UI profile. onInitBinding then
 * attaches the binding and pushes every display value and input hint. User edits arrive through
 * onValueChanged and pass through the ChangeSetCalculator, which turns them into device property
 * writes on the edited copy and value changes posted back. updateConfiguration merges a new read
 * from the device into both copies, and the shared visibility and health status helpers are
 * refreshed or told which properties changed.
 */
package ch.evvarix.nfcapp.model.config.impl

import app.binding.annotation.BindingInit
import app.binding.annotation.BindingChange

import android.annotation.SuppressLint
import android.content.Context

import session.DeviceSession
import configuration.DeviceConfiguration2

import sessionimpl.ChangeSet
import dirtyflag.DirtyFlagMode
import sessionimpl.HealthStatusInfoImpl
import sessionimpl.VisibilityInfoImpl

import binding.ConfigurationBinding
import app.binding.Validation
import app.binding.ValueChange

import releasecode.ReleaseCodeRegistry

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.ergon.android.util.Logger2

import com.google.common.base.MoreObjects
import com.google.common.base.Optional

import javascript.JavaScriptException
import javascript.JavaScriptExecutor
import javascript.JavaScriptInputMapPreparation

import java.util.Date
import java.util.regex.Matcher

/**
 * Every collaborator is injected, and the two status helpers are exposed through the session
 * interface so callers can query the same instances this class updates.
 */
internal class ConfigurationUiModelImpl(
    private val context: Context,
    private val profileFactory: DeviceProfileFactory,
    private val changeSetCalculator: ChangeSetCalculator,
    private val releaseCodeRegistry: ReleaseCodeRegistry,
    override val visibilityInfo: VisibilityInfoImpl,
    override val healthStatusInfo: HealthStatusInfoImpl,
    private val javaScriptExecutor: JavaScriptExecutor,
    private val javaScriptInputMapPreparation: JavaScriptInputMapPreparation
) : DeviceSession {

    internal companion object {
        private val log = Logger2.LogTag(ConfigurationUiModelImpl::class.java)
    }

    /**
     * These lateinit fields throw on access until initialize or loadConfiguration has run, so
     * every member that reads them depends on that call coming first.
     */
    override lateinit var initialConfiguration: DeviceConfiguration2
    override lateinit var editedConfiguration: DeviceConfiguration2
    override lateinit var deviceProfile: DeviceProfile
    override lateinit var uiProfile: UiProfile
    override lateinit var currentScreen: Screen
    /**
     * Null until onInitBinding. postChange and postValidation skip posting while it is null, but
     * postAllValues and postDisplayParameterChanges dereference it with !!, so they must only run
     * after the binding is attached.
     */
    private var binding: ConfigurationBinding? = null
    /**
     * Null means the release code has not been checked yet. The first hasReleaseCode call fills it
     * from the initial configuration, and later calls reuse the cached answer.
     */
    private var releaseCodeValid: Boolean? = null

    /**
     * Both helpers get a reference to this session at construction time, before initialize has set
     * any configuration.
     */
    init {
        visibilityInfo.setDeviceSession(this)
        healthStatusInfo.setDeviceSession(this)
    }

    /**
     * Each property is written with SET_DIRTY_FLAG_IF_CHANGED, so a property whose value is
     * unchanged keeps its dirty state. The time of change is copied only when one is given and the
     * target has metadata.
     */
    private fun applyChangeSet(changeSet: ChangeSet, configuration: DeviceConfiguration2, timeOfChange: Date?){
        for ((key, value) in changeSet.deviceProperties){
            configuration.setValue(key, value, DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
        }
        if(timeOfChange != null) configuration.getMetaData()?.setTimeOfChange(timeOfChange)
    }


    /**
     * The script inputs come from the edited configuration, so the result reflects pending edits.
     * A null result is turned into a JavaScriptException, which lets getScreenImage handle it like
     * any other script failure.
     */
    private fun evaluateStringFunction(function: JavaScriptFunction, deviceProperties: Collection<DeviceProperty>): String {
        val injectedVariables = javaScriptInputMapPreparation.prepareInputMap(deviceProperties.toList(), editedConfiguration)
        val result = javaScriptExecutor.execute(injectedVariables, function, String::class.java)
        if (null == result) {
            throw JavaScriptException(String.format("JavaScript function returned null (expected String), injected variables: %s", injectedVariables))
        }
        return result
    }

    private fun calculateChangeSet(configuration: DeviceConfiguration2, updateConfiguration: DeviceConfiguration2, filter: DevicePropertyFilter) =
        changeSetCalculator.calculateChangeSet(uiProfile, configuration, updateConfiguration, filter)

    /**
     * The value is read from the initial configuration, so the header shows what the device holds
     * rather than pending edits. A name that is missing from the UI profile yields an empty
     * string.
     */
    private fun getFormattedValue(displayParameterName: String) = uiProfile.getParameter(displayParameterName)?.let {
        changeSetCalculator.getDisplayValue(it, initialConfiguration).toString()
    } ?: ""

    private fun hasUndefinedValue(displayParameter: DisplayParameter) = ChangeSetCalculator.hasUndefinedValue(initialConfiguration, displayParameter)

    private fun hasReleaseCode(): Boolean {
        if (releaseCodeValid == null) {
            releaseCodeValid = releaseCodeRegistry.isReleaseCodeValid(initialConfiguration)
        }
        return releaseCodeValid!!
    }

    /**
     * Each match of the reference pattern is treated as a parameter name in group 1 and replaced
     * by that parameter's display value from the edited configuration, or "?" when the value is
     * null. A reference to an unknown parameter gets no appendReplacement call, so the next append
     * or appendTail copies it into the result unchanged.
     */
    private fun resolveHintText(translatedHint: String): String {
        val result = StringBuffer()
        val matcher = DisplayParameter.PARAMETER_REFERENCE_PATTERN.matcher(translatedHint)
        while (matcher.find()) {
            val key = matcher.group(1)
            val parameter = uiProfile.getParameter(key)
            if (parameter != null) {
                val value = MoreObjects.firstNonNull(changeSetCalculator.getDisplayValue(parameter, editedConfiguration), "?")
                // the value is inserted literally, not as a replacement pattern
                matcher.appendReplacement(result, Matcher.quoteReplacement(value.toString()))
            }
        }
        matcher.appendTail(result)
        return result.toString()
    }

    private fun isPoweredOn() = editedConfiguration.isPoweredOn()

    /**
     * Either a missing binding or a null change turns the call into a no-op.
     */
    private fun <T : Any> postChange(change: ValueChange<T>?) {
        if (binding != null && change != null) {
            binding!!.post(change)
        }
    }

    /**
     * Post all display parameter values. Editable parameters are posted as change from the initial to the edited value,
     * other parameters with the edited value only.
     */
    private fun postDisplayParameterChanges(displayParameters: Map<DisplayParameter, Any?>) {
        // Only the map's keys are used. Both display values are read again from the current
        // configurations rather than taken from the map.
        for (parameter in displayParameters.keys) {
            val initialValue = changeSetCalculator.getDisplayValue(parameter, initialConfiguration)
            val editedValue = changeSetCalculator.getDisplayValue(parameter, editedConfiguration)
            if (isEditable(parameter)) {
                binding!!.post(ValueChange.create(this, parameter.name, initialValue, editedValue))
            } else {
                // reuse editedValue as old value for non editable parameter
                binding!!.post(ValueChange.create(this, parameter.name, editedValue, editedValue))
            }
        }
    }

    /**
     * POWER_STATE is posted before any parameter value. With a change set, only the parameters in
     * it are posted. Without one, every parameter in the UI profile is posted with its initial and
     * edited value.
     */
    private fun postAllValues(changeSetOfEditedConfiguration: Optional<ChangeSet>) {
        binding!!.post(ValueChange.createBoolean(this, "POWER_STATE", isPoweredOn()))

        if (changeSetOfEditedConfiguration.isPresent) {
            // Update only values changed in edited configuration. Changes on initial configuration are ignored.
            postDisplayParameterChanges(changeSetOfEditedConfiguration.get().displayParameters)
        } else {
            // Post initial and edited values of all parameters
            for (parameter in uiProfile.parameters) {
                val initialValue = changeSetCalculator.getDisplayValue(parameter, initialConfiguration)
                val editedValue = changeSetCalculator.getDisplayValue(parameter, editedConfiguration)
                binding!!.post(ValueChange.create(this, parameter.name, initialValue, editedValue))
            }
        }
    }

    private fun postValidation(validation: Validation) {
        binding?.post(validation)
    }

    private fun refreshStatusInfo() {
        visibilityInfo.refresh()
        healthStatusInfo.refresh()
    }

    private fun notifyPropertiesChanged(deviceProperties: Set<DeviceProperty>) {
        visibilityInfo.onPropertiesChanged(deviceProperties)
        healthStatusInfo.onPropertiesChanged(deviceProperties)
    }

    /**
     * A parameter that has an input hint gets the resolved hint text, sticky when the parameter is
     * not editable. Otherwise, a parameter with a min or max gets a range hint. For example, if
     * min formats as 5 and max is null, the text is "5 – ". A parameter with neither gets no hint.
     */
    @SuppressLint("DefaultLocale")
    private fun validateParameters() {
        // Only validate parameters that are defined in the UI profile, but are also present in the loaded device configuration.
        uiProfile.parameters.filter { p -> !hasUndefinedValue(p) }.forEach {
            val inputHint = it.inputHint
            if (inputHint != null) {
                postHint(it.name, resolveHintText(inputHint.getTranslation(context.resources)), !isEditable(it))
            } else {
                val minValue = it.minValue
                val maxValue = it.maxValue
                if (minValue != null || maxValue != null) {
                    val text = String.format("%s \u2013 %s"
                            , if (minValue != null) changeSetCalculator.formatValue(it, minValue) else ""
                            , if (maxValue != null) changeSetCalculator.formatValue(it, maxValue) else "")
                    postHint(it.name, text, false)
                }
            }
        }
    }

    /**
     * Both variants post an OK validation, so the hint never marks the field as invalid.
     */
    private fun postHint(propertyName: String, hintText: String, withStickyText: Boolean) {
        if (withStickyText) {
            postValidation(Validation.createOkWithStickyText(this, propertyName, hintText))
        } else {
            postValidation(Validation.createOk(this, propertyName, hintText))
        }
    }

    /**
     * Parameters from every section of the screen are checked, and the result is true as soon as
     * one supports trending.
     */
    override fun hasTrendingParameter(screen: Screen): Boolean = screen.sections.map { it.parameters }.flatten().any {
        isTrendingSupported(it)
    }

    /**
     * True when any parameter on the screen is visible and editable.
     */
    override fun hasVisibleEditableParameter(screen: Screen): Boolean = screen.sections.map { it.parameters }.flatten().any {
        visibilityInfo.isParameterVisible(it) && isEditable(it)
    }

    /**
     * A getImageName function takes precedence over the static image. The return inside apply
     * leaves getScreenImage itself. If the script fails, the result is null and does not fall back
     * to screen.image.
     */
    override fun getScreenImage(screen: Screen): String? {
        screen.getImageName?.apply {
            try {
                return evaluateStringFunction(this, deviceProfile.properties)
            } catch (e: JavaScriptException) {
                log.warn(e, "Cannot execute getImageName of %s screen", screen.layout)
                return null
            }
        }

        return screen.image
    }

    /**
     * A parameter whose value is undefined in the initial configuration never supports trending,
     * whatever its own flag says.
     */
    override fun isTrendingSupported(displayParameter: DisplayParameter): Boolean
            = !hasUndefinedValue(displayParameter) && displayParameter.hasTrendingSupport()

    /**
     * Values are posted before hints, so hints resolve against current values. A full change
     * (absent change set) refreshes the helpers completely, while a partial one only tells them
     * which device properties changed.
     */
    protected fun updateAll(changeSetOfEditedConfiguration: Optional<ChangeSet>) {
        postAllValues(changeSetOfEditedConfiguration)
        validateParameters()
        if (!changeSetOfEditedConfiguration.isPresent) {
            refreshStatusInfo()
        } else {
            notifyPropertiesChanged(changeSetOfEditedConfiguration.get().deviceProperties.keys)
        }
    }

    /**
     * The calculator returns the device property writes plus every display parameter whose value
     * they affect. The writes go only to the edited configuration. The affected display values are
     * posted, which is skipped while no binding is attached.
     */
    override fun setDisplayValue(displayParameter: DisplayParameter, newDisplayValue: Any) {
        val result = changeSetCalculator.calculateDisplayValueChange(displayParameter, newDisplayValue, uiProfile, editedConfiguration)

        for ((key, value) in result.deviceProperties) {
            editedConfiguration.setValue(key, value, DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
        }
        for ((key, value) in result.displayParameters) {
            postChange(ValueChange.createWithValue(this, key.name, value))
        }

        // The helpers are notified about the written properties and also the input and output
        // properties of each affected display parameter, so anything that reads or writes them is
        // re-evaluated.
        val deviceProperties = HashSet<DeviceProperty>()
        deviceProperties.addAll(result.deviceProperties.keys)
        for (displayParameter in result.displayParameters.keys) {
            deviceProperties.addAll(displayParameter.inputDeviceProperties)
            deviceProperties.addAll(displayParameter.outputDeviceProperties)
        }

        notifyPropertiesChanged(deviceProperties)
    }

    /**
     * A supplied edited configuration must use the very same DeviceProfile instance as config, or
     * check throws IllegalStateException. Without one, a copy of config is edited, so edits never
     * reach the initial configuration. A custom UI profile overrides the factory's profile for
     * this device.
     */
    override fun initialize(config: DeviceConfiguration2, editedConfig: DeviceConfiguration2?, customUiProfile: UiProfile?) {
        initialConfiguration = config
        editedConfiguration = editedConfig?.let {
            check(initialConfiguration.getDeviceProfile() === it.getDeviceProfile())
            it
        } ?: config.copy()

        deviceProfile = config.getDeviceProfile()
        loadUiProfile(customUiProfile ?: profileFactory.getUiProfile(config.getDeviceProfile()))
    }

    override fun loadConfiguration(configuration: DeviceConfiguration2) { initialize(configuration, null, null) }

    fun isUndefinedValue(displayParameter: DisplayParameter): Boolean = hasUndefinedValue(displayParameter)

    /**
     * The result is false if the value is undefined, if editing is disabled, if a release code is
     * required but not valid, or if the edited display value is null for a non-ENUM type that does
     * not allow empty values. Otherwise, a powered-on device allows editing. A powered-off device
     * allows it only when every output property is writable in the initial configuration.
     */
    override fun isEditable(displayParameter: DisplayParameter): Boolean {
        val config = initialConfiguration
        if (hasUndefinedValue(displayParameter)
                || displayParameter.editable == DisplayParameter.Editable.NO
                || displayParameter.editable == DisplayParameter.Editable.WITH_RELEASE_CODE && !hasReleaseCode()
                || !displayParameter.displayType.allowsEmptyValue() && displayParameter.displayType != DisplayParameter.DisplayType.ENUM && changeSetCalculator.getDisplayValue(displayParameter, editedConfiguration) == null) {
            return false
        } else if (config.isPoweredOn()) {
            return true
        } else {
            return displayParameter.outputDeviceProperties.all { config.isWritable(it) }
        }
    }

    override fun canReset(displayParameter: DisplayParameter): Boolean = !hasUndefinedValue(displayParameter) && displayParameter.isResettable()

    override fun getEditedValue(parameter: DisplayParameter): Any? = changeSetCalculator.getDisplayValue(parameter, editedConfiguration)

    override fun getInitialValue(displayParameter: DisplayParameter): Any? = changeSetCalculator.getDisplayValue(displayParameter, initialConfiguration)

    /**
     * Returns true while any edit differs from what was read from the device, and false again
     * after reset.
     */
    override fun hasPendingChanges(): Boolean = initialConfiguration.differsFrom(editedConfiguration)

    override fun setDisplayedParameters(parameters: Set<DisplayParameter>) { visibilityInfo.setDisplayedParameters(parameters) }

    override fun loadUiProfile(uiProfile: UiProfile) {
        this.uiProfile = uiProfile
        // With no screens, currentScreen stays unset, and getHeaderInfo, which reads it, would
        // throw.
        if (uiProfile.screens.isNotEmpty()) {
            currentScreen = uiProfile.screens.first()
        }
        refreshStatusInfo()
    }

    /**
     * The raw values are compared with equals, not display values, so the result depends on the
     * device property rather than its formatting.
     */
    override fun isPropertyChanged(p: DeviceProperty): Boolean = initialConfiguration.getValue(p.getName()) != editedConfiguration.getValue(p.getName())

    /**
     * Builds a temporary editable TEXT parameter whose inputs are the profile properties the
     * function references and whose outputs are outputProperties. The function is installed as its
     * setter. Sending a dummy display value through calculateDisplayValueChange then runs the
     * function and yields the property writes.
     */
    override fun applyJavaScriptFunction(javaScriptFunction: JavaScriptFunction, outputProperties: Set<String>) {
        val allPropertyNames = deviceProfile.properties.map { it.getName() }
        val inputPropertyNames = javaScriptFunction.getSubsetOfVariablesUsedInFunction(allPropertyNames)
        val parameter = DisplayParameter.Builder(deviceProfile)
                .setEditable(DisplayParameter.Editable.YES)
                .setDisplayType(DisplayParameter.DisplayType.TEXT)
                .setInputDeviceProperties(inputPropertyNames)
                .setOutputDeviceProperties(outputProperties)
                .setOverriddenDeviceProperties(outputProperties)
                .setGetDisplayValue(JavaScriptFunction("""return 'undefined_original';"""))
                .setSetDeviceValues(javaScriptFunction)
                .build()

        // Unlike setDisplayValue, the writes go to the edited configuration without posting values
        // or notifying the helpers.
        val result = changeSetCalculator.calculateDisplayValueChange(parameter, "undefined_changed", uiProfile, editedConfiguration)
        for ((key, value) in result.deviceProperties) {
            editedConfiguration.setValue(key, value, DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
        }
    }

    override fun getHeaderInfo(): DeviceSession.HeaderInfo {
        val dhv = uiProfile.deviceProfile.headerVersion
        val ddv = uiProfile.deviceProfile.dataVersion

        val dataOrigin = uiProfile.deviceProfile.source

        // Versions are printed in hex. For example, a header version of 26 and a data version of 3
        // give "DHV 1a DDV 3".
        val htmlProfileString = String.format("DHV %x DDV %x%s", dhv, ddv, if (dataOrigin == DeviceProfile.ProfileOrigin.EXTERNAL_STORAGE) " (external Profile)" else "")

        // The chip line is added only when the metadata has a chip id.
        val tagSerNr = initialConfiguration.getMetaData()?.getChipId()?.let { "\nNFC Chip $it" } ?: ""
        val screenName = context.getString(currentScreen.layout.titleStringId)
        val installationLocation = getFormattedValue("SetDeviceInstallationLocation")
        val mpSerialNr = getFormattedValue("DeviceMpSerialNumber")

        return DeviceSession.HeaderInfo(screenName, installationLocation, mpSerialNr, htmlProfileString + tagSerNr)
    }

    override fun setExpertMode(expertModeEnabled: Boolean) { visibilityInfo.setExpertMode(expertModeEnabled) }

    /**
     * Discards all edits by copying the initial configuration again, then reposts everything as a
     * full update.
     */
    override fun reset() {
        editedConfiguration = initialConfiguration.copy()
        updateAll(Optional.absent())
    }

    /**
     * Each copy is merged with its own filter, so the initial and edited configurations can take
     * different subsets of the new read.
     */
    override fun updateConfiguration(newConfiguration: DeviceConfiguration2, initialFilter: DevicePropertyFilter, editedFilter: DevicePropertyFilter) {
        // Update initial configuration
        val changeSetOfInitialConfiguration = calculateChangeSet(initialConfiguration, newConfiguration, initialFilter)
        applyChangeSet(changeSetOfInitialConfiguration, initialConfiguration, newConfiguration.getMetaData()?.getTimeOfChange())

        // Update edited configuration
        val changeSetOfEditedConfiguration = calculateChangeSet(editedConfiguration, newConfiguration, editedFilter)
        applyChangeSet(changeSetOfEditedConfiguration, editedConfiguration, newConfiguration.getMetaData()?.getTimeOfChange())

        // Only the edited change set drives the value posts and the helper notifications here.
        updateAll(Optional.of(changeSetOfEditedConfiguration))

        // Post changes of the initial configuration.
        postDisplayParameterChanges(changeSetOfInitialConfiguration.displayParameters)
    }

    /**
     * The binding is stored before updateAll because postAllValues dereferences it with !!.
     */
    @BindingInit
    fun onInitBinding(binding: ConfigurationBinding) {
        this.binding = binding
        visibilityInfo.setBinding(binding)
        healthStatusInfo.setBinding(binding)
        updateAll(Optional.absent())
    }

    /**
     * Receives every property change. A name that is missing from the UI profile, or a null new
     * value, is ignored, but the hints are still revalidated. require throws
     * IllegalArgumentException for a parameter that is neither editable nor resettable.
     */
    @BindingChange(propertyName = "*")
    fun onValueChanged(change: ValueChange<*>) {
        val displayParameterName = change.getPropertyName()
        val newDisplayValue = change.getNewValue()

        uiProfile.getParameter(displayParameterName)?.let { displayParameter ->
            newDisplayValue?.let {
                require(isEditable(displayParameter) || canReset(displayParameter))
                setDisplayValue(displayParameter, newDisplayValue)
            }
        }

        validateParameters()
    }

}
