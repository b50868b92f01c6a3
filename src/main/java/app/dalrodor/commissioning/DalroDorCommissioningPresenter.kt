/*
 * Runs a multi-step device commissioning workflow. The user first picks an application from
 * selection sections, then walks through workflow steps that show configuration sections, write
 * properties to a device and read newly presented devices back. Every asynchronous operation goes
 * through CyclicConfigUpdater with a callback that acts only while the activity is still in the
 * expected state (WriteState or ReadNewDeviceState). On success the callback moves the activity to
 * a SuccessState or an AdvancedConfigurationState. Serial numbers of the devices written in each
 * step are collected so that later steps can be restricted to those devices, and devices that are
 * read back must match the power state of the initial configuration.
 */
package app.dalrodor.commissioning

import android.app.Activity
import android.app.AlertDialog
import app.device.config.CloudEventLoggingSettings
import app.device.config.ConfigurationValidator
import app.device.config.DeviceException
import app.device.config.RestrictedDeviceSet
import app.device.session.CyclicConfigUpdater
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.model.ui.CommissioningOverrides
import ch.evvarix.nfcapp.model.ui.CommissioningWorkflowStep
import ch.evvarix.nfcapp.model.ui.DhvDdv
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.DalroDorApplicationConfiguration
import ch.evvarix.nfcapp.model.ui.DalroDorApplicationSelectionConfiguration
import ch.evvarix.nfcapp.model.ui.DalroDorCommissioningConfiguration
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.model.ui.WorkflowStepCount
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.profile.SpecialPurposeProperties
import ch.evvarix.nfcapp.ui.activities.ConfigurationState
import ch.evvarix.nfcapp.ui.activities.prjrqrcommissioning.DalroDorCommissioningActivity
import ch.ergon.android.util.Logger2 as Logger
import commissioning.state.AdvancedConfigurationState
import commissioning.state.BasicConfigurationState
import commissioning.state.CommissioningState2 as CommissioningState
import commissioning.state.ReadNewDeviceState
import commissioning.state.SelectApplicationState
import commissioning.state.SuccessState
import commissioning.state.WriteState
import configuration.DeviceConfiguration2 as DeviceConfiguration
import dirtyflag.DirtyFlagMode
import presenter.CommissioningPresenterBase

/**
 * The presenter talks to the device only through cyclicConfigurationUpdater, and it builds UI
 * profiles for newly read devices with deviceProfileFactory.
 */
internal class DalroDorCommissioningPresenter(
    override val activity: DalroDorCommissioningActivity,
    networkStateListener: CloudAvailability,
    cloudConnector: CloudConnectorFactory,
    override val logEventHandler: AssistantEventLogEventHandler,
    private val cyclicConfigurationUpdater: CyclicConfigUpdater,
    val deviceProfileFactory: DeviceProfileFactory
) : CommissioningPresenterBase<DalroDorCommissioningActivity>(activity, networkStateListener, cloudConnector), CommissioningPresenter {

    /**
     * Keyed by workflow step index and filled by a successful write whose result carries a serial
     * number. buildCompatibilityFilter reads indices 0 until the current step, so step 2 sees the
     * serials stored under keys 0 and 1.
     */
    val serialNumbers = HashMap<Int, SerialNumber>()
    /**
     * Evaluated again on every access, and throws IllegalArgumentException whenever the activity's
     * full UI profile has no such configuration.
     */
    override val commissioningConfiguration: DalroDorCommissioningConfiguration
        get() = activity.fullUiProfile.dalroDorCommissioningConfiguration
            ?: throw IllegalArgumentException("UI Profile does not have a dalroDorCommissioningConfiguration")
    override val analyticsName: String = "dalroDorCommissioning"

    /**
     * Shows every section of the profile's configuration screen, but only the step's own
     * parameters are exempt from expert mode. They are looked up by name in the given profile, and
     * names the profile does not know are dropped.
     */
    override fun showEditedStep(
        step: CommissioningWorkflowStep,
        uiProfile: UiProfile,
        initialConfiguration: DeviceConfiguration,
        editedConfiguration: DeviceConfiguration
    ) {
        val configurationScreen = findConfigurationScreen(uiProfile)
        val sections = configurationScreen.sections
        val displayParameters = step.configurationSections
            .flatMap { it.parameters }
            .mapNotNull { uiProfile.getParameter(it.name) }
            .toSet()
        this.showSections(step, sections, uiProfile, initialConfiguration, editedConfiguration, displayParameters)
    }

    /**
     * Only a step that has reached SuccessState counts as done and may be skipped.
     */
    override fun canSkipStep(state: ConfigurationState): Boolean {
        return state is SuccessState
    }

    /**
     * Property names rather than objects are collected, because the read path resolves them again
     * against the profile of the device it reads.
     */
    override fun applyStepProperties(step: CommissioningWorkflowStep) {
        val propertiesToWrite = collectOutputProperties(step.configurationSections)
            .map { it.name }
            .toSet()
        // The first step, or any step whose edited configuration is powered, writes directly. Only
        // the first step skips device validation; later steps are limited to compatible devices.
        // Any other step reads the device first and then writes.
        if (step.isFirstStep || activity.editedConfiguration.powerState) {
            writeConfiguration(
                DevicePropertyFilter { property -> isInPropertyNames(propertiesToWrite, property) },
                step,
                activity.editedConfiguration,
                if (step.isFirstStep) ConfigurationValidator.noValidation() else buildCompatibilityFilter(step)
            )
        } else {
            readDeviceProperties(propertiesToWrite, step, activity.editedConfiguration)
        }
    }

    /**
     * Reads all properties using the initial configuration as the template. On success, the step
     * overrides go only into a duplicate that becomes the edited configuration, while the read
     * configuration stays the unchanged original.
     */
    override fun readStepConfiguration(step: CommissioningWorkflowStep) {
        val cloudEventSettings = CloudEventLoggingSettings.withContext(context)
        val callback = object : CyclicConfigUpdater.CommandCallback {
            override fun onSuccess(updateConfiguration: DeviceConfiguration) {
                val currentState = activity.currentState
                // The state check drops results that arrive after the user has left the read
                // state. checkPowerState reports a mismatch itself, so a mismatch needs no
                // handling here.
                if (currentState is ReadNewDeviceState && checkPowerState(updateConfiguration)) {
                    activity.sendConfigurationToCloud(updateConfiguration)
                    val editedConfiguration = updateConfiguration.duplicate()
                    applyOverridesToProfile(editedConfiguration, step.overrides)
                    activity.showIdleMessage()
                    val newUiProfile = deviceProfileFactory.createUiProfile(updateConfiguration.deviceProfile)
                    // Assumes ReadNewDeviceState was entered from a BasicConfigurationState; any
                    // other previous state makes this cast throw a ClassCastException.
                    val state = AdvancedConfigurationState(updateConfiguration, editedConfiguration, newUiProfile, currentState.previousState as BasicConfigurationState)
                    activity.changeState(state)
                }
            }

            override fun onFailure(e: Exception) {
                // Failures that arrive after the state has changed are ignored, just like late
                // successes.
                if (activity.currentState is ReadNewDeviceState) activity.handleError(e)
            }
        }
        cyclicConfigurationUpdater.readSimulated(
            activity.initialConfiguration, DevicePropertyFilter.ALL_PROPERTIES, callback, activity.initialConfiguration.isSimulated, cloudEventSettings, buildCompatibilityFilter(step)
        )
    }

    override fun enterStep(step: CommissioningWorkflowStep, resetConfiguration: Boolean) {
        // Saves the current UI state before any reset, so that it is captured even when the step
        // starts over.
        activity.configurationUi.saveState(activity.initialConfiguration, activity.editedConfiguration)
        // Resetting clears both the UI and the activity state, then applies the step overrides
        // again to the edited configuration. Without a reset, earlier edits are kept.
        if (resetConfiguration) {
            activity.configurationUi.reset()
            activity.resetState()
            applyOverridesToProfile(activity.editedConfiguration, step.overrides)
        }
        // Unlike showEditedStep, the step's own sections are shown, and all of their parameters
        // are exempt from expert mode.
        showSections(
            step,
            step.configurationSections,
            activity.fullUiProfile,
            activity.initialConfiguration,
            activity.editedConfiguration,
            step.configurationSections
                .flatMap { it.parameters }
                .toSet()
        )
    }

    override fun onApplicationsLoaded(configurations: List<DalroDorApplicationSelectionConfiguration>) {
        // Builds one section per selection configuration, in the order given, and makes a profile
        // that contains only these selection sections.
        val sections = configurations.map { this.buildSelectionSection(it) }
        val profile = buildUiProfile(sections)
        activity.setConfigurations(activity.initialConfiguration, activity.editedConfiguration)
        activity.setUiProfile(profile)
    }

    override fun onConfigurationChanged(step: CommissioningWorkflowStep, uiProfile: UiProfile, configuration: DeviceConfiguration) {
        val configurationScreen = findConfigurationScreen(uiProfile)
        val sections = configurationScreen.sections
        // Only output properties of parameters on the configuration screen that also hold a value
        // in the configuration are written, without device validation.
        val editedProperties = collectOutputProperties(sections)
        writeConfiguration(
            DevicePropertyFilter { property -> isEditedProperty(editedProperties, configuration, property) },
            step,
            configuration,
            ConfigurationValidator.noValidation()
        )
    }

    private fun onApplicationSelected(application: DalroDorApplicationConfiguration, activity: Activity, originalConfiguration: DeviceConfiguration, editedConfiguration: DeviceConfiguration) {
        // A nested selection leads to another selection screen instead of a workflow. Without one,
        // requireNotNull throws IllegalArgumentException if the application has no workflow for
        // this configuration.
        if (application.nextSelection != null) {
            this.activity.changeState(SelectApplicationState(application.nextSelection))
        } else {
            val workflow = requireNotNull(application.workflow(commissioningConfiguration)) {
                "No workflow for application '${application.name.en}'"
            }

            // Falls back to the application name when the workflow has no subtitle. first() throws
            // NoSuchElementException if the workflow has no steps.
            val startWorkflow = {
                val workflowTitle = workflow.subtitle ?: application.name
                this.activity.changeState(BasicConfigurationState(workflowTitle, workflow.workflowSteps.first()))
            }

            val warning = workflow.warning
            // The dialog cannot be dismissed by cancelling. Back only closes it, and only Continue
            // starts the workflow.
            if (warning != null) {
                AlertDialog.Builder(this.activity)
                    .setMessage(warning.getTranslation(this.activity.resources))
                    .setNegativeButton(R.string.toolbar_button_back) { _, _ -> }
                    .setPositiveButton(R.string.workflow_continue_button_text) { _, _ -> startWorkflow() }
                    .setCancelable(false)
                    .show()
            } else {
                startWorkflow()
            }
        }
    }

    /**
     * A one-device workflow gets no extra section. A two-device workflow gets a warning naming
     * device A on step 0 and device B on every other step; for example, step 1 shows device B.
     */
    private fun buildSectionsForStep(stepCount: WorkflowStepCount, currentStep: Int): List<Section> {
        return when (stepCount) {
            WorkflowStepCount.ONE -> emptyList()
            WorkflowStepCount.TWO -> {
                val deviceTitle = if (currentStep == 0) R.string.pr_jr_qr_commissioning_device_a else R.string.pr_jr_qr_commissioning_device_b
                this.buildMultipleDevicesWarning(R.string.pr_jr_qr_commissioning_two, deviceTitle)
            }
        }
    }

    /**
     * Takes the first screen with the configuration layout, and throws IllegalStateException if
     * there is none.
     */
    private fun findConfigurationScreen(uiProfile: UiProfile): Screen =
        uiProfile.screens.firstOrNull { it.layout == Screen.ScreenLayout.CONFIGURATION }
            ?: error("The UI profile must have a configuration screen")

    /**
     * Collecting into a set removes device properties that several parameters share.
     */
    private fun collectOutputProperties(sections: List<Section>): Set<DeviceProperty> = sections
        .flatMap { it.parameters }
        .flatMap { it.outputDeviceProperties }
        .toSet()

    private fun isInPropertyNames(propertyNames: Set<String>, property: DeviceProperty): Boolean =
        property.name in propertyNames

    /**
     * Both conditions must hold: the property belongs to the screen, and the configuration has a
     * value for it.
     */
    private fun isEditedProperty(properties: Set<DeviceProperty>, configuration: DeviceConfiguration, property: DeviceProperty) =
        property in properties && configuration.hasValue(property)

    /**
     * Widens the write filter with the serial number property and the special-purpose properties.
     * The result is passed as the second property filter to writeAndVerifyAsync.
     */
    private fun isWritableProperty(writePropertyFilter: DevicePropertyFilter, property: DeviceProperty) =
        writePropertyFilter.includes(property) || property.name == "DeviceMpSerialNumber" ||
                property.name in SpecialPurposeProperties.propertyNames()

    /**
     * Reads the whole device before writing, so that the write builds on the device's actual
     * current values.
     */
    private fun readDeviceProperties(propertyNames: Set<String>, step: CommissioningWorkflowStep, configuration: DeviceConfiguration) {
        val cloudEventSettings = CloudEventLoggingSettings.withContext(context)
        val callback = object : CyclicConfigUpdater.CommandCallback {
            override fun onSuccess(updateConfiguration: DeviceConfiguration) {
                // Names that the read device's profile does not know are dropped. The edited
                // values for the remaining properties are copied onto the freshly read
                // configuration, and only those properties are written.
                if (activity.currentState is WriteState && checkPowerState(updateConfiguration)) {
                    activity.sendConfigurationToCloud(updateConfiguration)
                    val propertiesToWrite = propertyNames
                        .mapNotNull { updateConfiguration.deviceProfile.getPropertyByName(it) }
                        .toSet()
                    writeConfiguration(
                        DevicePropertyFilter { property -> property in propertiesToWrite },
                        step,
                        copyProperties(updateConfiguration, configuration, propertiesToWrite),
                        ConfigurationValidator.noValidation()
                    )
                }
            }

            override fun onFailure(e: Exception) {
                if (activity.currentState is WriteState) activity.handleError(e)
            }
        }
        cyclicConfigurationUpdater.readSimulated(
            configuration, DevicePropertyFilter.ALL_PROPERTIES, callback, configuration.isSimulated, cloudEventSettings, buildCompatibilityFilter(step)
        )
    }

    // Restricts to the devices already commissioned in earlier steps and to compatible profiles
    private fun buildCompatibilityFilter(step: CommissioningWorkflowStep) = RestrictedDeviceSet(
        (0..<step.step).mapNotNull(serialNumbers::get),
        (step.workflow.compatibleProfiles + DhvDdv(activity.fullUiProfile.deviceProfile)).toSet()
    )

    /**
     * Any exception while resolving or setting an override is only logged. Values set before the
     * failure stay in place, and the dirty flag is set only for values that actually change.
     */
    private fun applyOverridesToProfile(configuration: DeviceConfiguration, overrides: CommissioningOverrides) {
        try {
            for ((key, value) in overrides
                .resolve(configuration.deviceProfile))
                configuration.setValue(key, value, DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
        } catch (e: Exception) {
            LOG.warn(e, "Failed to apply overrides to profile " + configuration.deviceProfile.name)
        }
    }

    /**
     * Starts from a duplicate of the first configuration and copies each property's value from the
     * second one by name. Neither input is modified.
     */
    private fun copyProperties(configuration: DeviceConfiguration, configurationToWrite: DeviceConfiguration, propertiesToWrite: Set<DeviceProperty>): DeviceConfiguration {
        val result = configuration.duplicate()
        for (prop in propertiesToWrite) {
            result.setValue(prop, configurationToWrite.getValue(prop.name), DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
        }
        return result
    }

    /**
     * On a mismatch the error, with the WRONG_POWER_STATE hint, is reported here, and false makes
     * the read callbacks stop before any upload or state change.
     */
    private fun checkPowerState(newConfiguration: DeviceConfiguration): Boolean {
        if (newConfiguration.powerState != activity.initialConfiguration.powerState) {
            activity.handleError(DeviceException("Power state did not match power state of original device", DeviceException.ErrorHint.WRONG_POWER_STATE))
            return false
        }
        return true
    }

    private fun buildSelectionSection(selection: DalroDorApplicationSelectionConfiguration): Section {
        // Selection sections cannot be expanded. An optional message appears first as a warning,
        // followed by one button per application in list order.
        val sectionBuilder = Section.Builder().setTitle(selection.sectionTitle).setExpansion(Section.ExpansionState.DISABLED)
        if (selection.message != null) {
            sectionBuilder.addParameter(
                DisplayParameter.Builder(this.activity.fullUiProfile.deviceProfile).setDisplayTitle(selection.message).setDisplayType(DisplayParameter.DisplayType.WARNING).build()
            )
        }
        sectionBuilder.addParameters(selection.applications.map { this.buildApplicationButton(it) })
        return sectionBuilder.build()
    }

    private fun buildApplicationButton(application: DalroDorApplicationConfiguration): DisplayParameter {
        return DisplayParameter.Builder(this.activity.fullUiProfile.deviceProfile)
            .setDisplayTitle(application.name)
            .setDisplayType(DisplayParameter.DisplayType.BUTTON)
            .setDpButtonAction { host, originalConfiguration, editedConfiguration ->
                this.onApplicationSelected(application, host, originalConfiguration, editedConfiguration)
            }
            .build()
    }

    private fun buildMultipleDevicesWarning(countResId: Int, deviceResId: Int): List<Section> {
        // Formats the HTML message resource with the device name as the first argument and the
        // device count as the second.
        val message = this.activity.resources.getString(
            R.string.pr_jr_qr_commissioning_commission_multiple_devices_message_html,
            this.activity.resources.getString(deviceResId),
            this.activity.resources.getString(countResId)
        )
        val warning = DisplayParameter.Builder(this.activity.fullUiProfile.deviceProfile).setDisplayTitle(TranslatedString.of(message)).setDisplayType(DisplayParameter.DisplayType.WARNING).build()
        return listOf(Section.Builder().addParameter(warning).build())
    }

    private fun showSections(
        step: CommissioningWorkflowStep,
        configurationSections: List<Section>,
        uiProfile: UiProfile,
        initialConfiguration: DeviceConfiguration,
        editedConfiguration: DeviceConfiguration,
        parametersToIgnoreExpertModeFor: Set<DisplayParameter>
    ) {
        // For example, step 0 of a two-device workflow shows one warning section followed by the
        // configuration sections; a one-device workflow shows only the configuration sections.
        val sections = buildSectionsForStep(step.workflow.stepCount, step.step) + configurationSections
        val profile = this.buildUiProfile(sections, uiProfile)
        activity.setConfigurations(initialConfiguration, editedConfiguration)
        // The expert-mode exemptions are set before the profile, so they are already in place when
        // the new profile is applied.
        activity.configurationUi.ignoreExpertModeFor(parametersToIgnoreExpertModeFor)
        activity.setUiProfile(profile)
    }

    private fun writeConfiguration(
        writePropertyFilter: DevicePropertyFilter,
        step: CommissioningWorkflowStep,
        configurationToWrite: DeviceConfiguration,
        supportedDeviceFilter: ConfigurationValidator
    ) {
        val cloudEventSettings = CloudEventLoggingSettings.withContext(context)
        val callback = object : CyclicConfigUpdater.CommandCallback {
            override fun onSuccess(updateConfiguration: DeviceConfiguration) {
                val currentState = activity.currentState
                if (currentState is WriteState) {
                    // The serial is stored under this step's index before the state changes, so
                    // the compatibility filters of later steps include this device.
                    updateConfiguration.serialNumber?.let { serialNumbers[step.step] = it }
                    // Only the first step sends a configuration update and applies the result to
                    // the activity; later steps only upload the result to the cloud.
                    if (step.isFirstStep) {
                        activity.sendConfigurationUpdate(updateConfiguration)
                        activity.applyDeviceConfiguration(updateConfiguration)
                    } else {
                        activity.sendConfigurationToCloud(updateConfiguration)
                    }
                    activity.showIdleMessage()
                    // Assumes the WriteState was entered from a CommissioningState; the success
                    // state wraps that previous state.
                    val state = SuccessState(currentState.previousState as CommissioningState)
                    activity.changeState(state)
                }
            }

            override fun onFailure(e: Exception) {
                if (activity.currentState is WriteState) activity.handleError(e)
            }
        }
        // Sets the activity's configurations again before the asynchronous write starts, so the UI
        // holds the current pair while the write runs.
        activity.setConfigurations(activity.initialConfiguration, activity.editedConfiguration)
        cyclicConfigurationUpdater.writeAndVerifyAsync(
            configurationToWrite,
            writePropertyFilter,
            DevicePropertyFilter { property -> isWritableProperty(writePropertyFilter, property) },
            callback,
            cloudEventSettings,
            supportedDeviceFilter
        )
    }

    companion object {
        /**
         * Used only by applyOverridesToProfile, to log overrides that fail.
         */
        private val LOG = Logger.LogTag(DalroDorCommissioningPresenter::class.java)
    }
}
