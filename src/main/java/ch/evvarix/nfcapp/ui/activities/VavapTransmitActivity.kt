/*
 * Runs the device write screen for a site project: it reads the device's configuration, screens it
 * against the cloud configuration, merges project and OEM settings, and then either writes to the
 * device or hands off to another screen. When no configuration came with the intent,
 * `startWriteIfIdle` starts a read. `ReadCallback` stores the result and calls
 * `handleReadSuccess`, which picks an assignment workflow, an ownership check or
 * `proceedWithConfiguration`; that method ends in `startWriting`. The write result returns through
 * `onWriteSucceeded`/`onWriteFailed`, which update the device's download state, the project and
 * the cloud request queue. Steps share state through `readConfiguration`, the inherited
 * `configuration`, `writtenConfiguration`, `active`, `reconfiguring` and `pendingRead`.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.MenuItem

import androidx.core.content.ContextCompat

import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceInfoV2
import ch.evvarix.cloud.sitemodel.SitePath
import ch.evvarix.cloud.sitemodel.model.Device
import ch.evvarix.cloud.sitemodel.model.DeviceConfiguration
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry.EventId
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudAction
import ch.evvarix.nfcapp.cloud.CloudAvailability
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.CloudException2
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder
import ch.evvarix.nfcapp.cloud.CloudTimeoutException
import ch.evvarix.nfcapp.cloud.CloudUnavailableException
import ch.evvarix.nfcapp.cloud.DeviceCloudRequest
import ch.evvarix.nfcapp.cloud.impl.DeviceConfigurationApplier
import ch.evvarix.nfcapp.cloud.impl.ZoneEaseSettingsApplier
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.model.config.ConfigurationIntents
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.ui.activities.vavap.OemSelectorActivity
import ch.evvarix.nfcapp.ui.activities.vavap.SiteLeafActivity
import ch.evvarix.nfcapp.ui.activities.vavap.SiteProjectsActivity
import ch.evvarix.nfcapp.ui.activities.vavap.TransmitWorkflowActivity
import ch.evvarix.nfcapp.ui.activities.vavap.UnsupportedApplicationNumberActivity
import ch.evvarix.nfcapp.ui.activities.vavap.UpdateProjectsDialogFragment
import ch.evvarix.vavap.sitemodelV2.model.state.DownloadState
import ch.evvarix.vavap.sitemodelV2.model.state.OEMState

import ch.ergon.android.util.ExceptionUtils as ExceptionFormatter
import ch.ergon.android.util.Logger2

import app.device.config.DeviceException
import app.device.session.CloudDeviceInfoTask
import app.device.session.ConfigReadCommand
import app.device.session.VibrationTask
import app.projectsync.ConfigCache
import app.projectsync.DdvProfile
import app.projectsync.DeviceMapper
import app.projectsync.DeviceStateUpdater
import app.projectsync.OemSettings
import app.projectsync.SiteStateHolder
import releasecode.ReleaseCodeRegistry
import configuration.DeviceConfiguration2
import broadcast.LocalBroadcaster
import androidx.annotation.Keep
import site.SiteProject
import nfc.TunnelState
import task.TaskCallback
import task.TaskResult as AsyncResult
import app.project.update.NodeTypeNames.getBoxLabel

import com.google.common.base.Optional
import com.google.common.base.Throwables
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.ListenableFuture

import dagger.android.AndroidInjection

import java.util.Date

import javax.inject.Inject

open class VavapTransmitActivity : TransmitActivity() {

    @Inject
    lateinit var readCmd: ConfigReadCommand
    @Inject
    lateinit var cloudRequestFactory: CloudRequestBuilder
    @Inject
    lateinit var deviceInfoCommand: CloudDeviceInfoTask
    @Inject
    lateinit var networkStateListener: CloudAvailability
    @Inject
    lateinit var cloudRequestCache: ConfigCache
    @Inject
    lateinit var nodeCursorCache: DeviceMapper
    @Inject
    lateinit var projectHolder: SiteStateHolder
    @Inject
    lateinit var deviceStateManager: DeviceStateUpdater
    @Inject
    lateinit var assistantEventLogEventHandler: AssistantEventLogEventHandler
    @Inject
    lateinit var vavapConfigurationUtils: DeviceConfigurationApplier
    @Inject
    lateinit var configFactory: ConfigurationFactory
    @Inject
    lateinit var releaseCodeRegistry: ReleaseCodeRegistry

    /**
     * Set from the intent extra; when true, `canWriteConfiguration` returns false, so
     * `proceedWithConfiguration` skips the OEM merge and writes `configuration` unchanged.
     */
    private var omitOemSelection = false
    /**
     * Chooses the cloud action after a successful write: ASSIGN_AND_SEND when true, SEND_WRITE
     * otherwise.
     */
    private var assignDevice = false
    /**
     * Set in `onWriteSucceeded` only after validation passes; the review button on the success
     * screen dereferences it with `!!`.
     */
    private var writtenConfiguration: DeviceConfiguration2? = null
    /**
     * Filled from the intent bundle or by `ReadCallback`. `handleReadSuccess`,
     * `startTransmitWorkflow` and `profileFromConfiguration` all require it to be non-null.
     */
    private var readConfiguration: DeviceConfiguration2? = null
    /**
     * True from `startWriteIfIdle` until pause or stop. While it is false, write outcomes still
     * record the download error but do not drive the inherited error or success UI.
     */
    private var active = false
    /**
     * Decided in `handleReadSuccess` (device already assigned here with a matching id);
     * `proceedWithConfiguration` uses it to choose the recommissioning or commissioning log event.
     */
    private var reconfiguring = false
    /**
     * Future of the device read started in `startWriteIfIdle`, kept so back press and `onStop` can
     * cancel it.
     */
    private var pendingRead: ListenableFuture<AsyncResult<DeviceConfiguration2>>? = null
    /**
     * Reacts to project structure update broadcasts. It shows the dialog only while resumed, for
     * the current project's id and on the SUCCESS screen. If both ids are null the comparison
     * still matches, but `showUnassignedDialog` then returns early.
     */
    private val projectUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val updatedProjectId: String? = intent.getStringExtra("UpdateWatcherService.MESSAGE_PROJECT_ID")
            if (isResumed) {
                val project = project
                if (project?.projectId == updatedProjectId &&
                    stateUi.currentState == WriteState.SUCCESS
                ) {
                    showUnassignedDialog()
                }
            }
        }
    }

    /**
     * Created in `onCreate`, so `proceedWithConfiguration` must not run before `onCreate`.
     */
    private lateinit var oemSettingsChecker: OemSettings

    /**
     * Adds the READY screen on top of the inherited states, with two titles, two messages and two
     * animations for the scan step and the converter placement step.
     */
    override fun initStates() {
        super.initStates()

        stateUi.defineState(
            WriteState.READY,
            WaitingStateBuilder()
                .setTitleResources(R.string.transmit_ok_title, R.string.empty)
                .setMessages(R.string.scan_ready_message, R.string.scan_ok_message_converter)
                .setDrawableIds(
                    R.drawable.nfc_scan_animation,
                    R.drawable.converter_placement_animation
                )
                .build()
        )
    }

    fun isBackEnabled() = false

    /**
     * Cloud-side configuration of the current device, or null when the state manager has none. The
     * unsupported-settings checks, validation and ZoneEase merging all treat null as "no cloud
     * configuration".
     */
    open val deviceConfiguration: DeviceConfiguration?
        get() = deviceStateManager.findConfiguration().orNull()

    open val project: SiteProject?
        get() = projectHolder.state

    /**
     * Missing extras leave the field defaults in place. The method returns true whatever the
     * superclass result was.
     */
    protected override fun loadConfigurationFromIntent(): Boolean {
        super.loadConfigurationFromIntent()
        val allInformation = intent.extras
        if (allInformation != null) {
            if (allInformation.containsKey("keyOmitOemSelection")) {
                omitOemSelection = allInformation.getBoolean("keyOmitOemSelection")
            }
            if (allInformation.containsKey("keyAssignDevice")) {
                assignDevice = allInformation.getBoolean("keyAssignDevice", false)
            }
            allInformation.getBundle("keyConfigRead")?.let {
                readConfiguration = ConfigurationIntents.fromBundle(it, this)
            }
        }
        return true
    }

    /**
     * While a read is in flight, the first back press only cancels it and keeps the activity open.
     */
    override fun onBackPressed() {
        if (!cancelPendingRead()) {
            super.onBackPressed()
        }
    }

    /**
     * Returns true only when a read exists, is not yet done and has just been cancelled (with
     * interruption).
     */
    private fun cancelPendingRead(): Boolean {
        if (pendingRead != null && !pendingRead!!.isDone) {
            pendingRead!!.cancel(true)
            return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before `super.onCreate` so the injected fields are ready for whatever the
        // superclass does during creation.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        // The success state is built here, not in `initStates`, because its title reads the
        // project and device names. It is computed once, at creation.
        stateUi.defineState(WriteState.SUCCESS, buildSuccessState())
        // add buttons to error states
        val commonButtons = createRetryButtons()
        // The same retry button list is attached to all five error states.
        stateUi.getStateDefinition(WriteState.ERROR_TRY_AGAIN)?.actions = commonButtons
        stateUi.getStateDefinition(WriteState.ERROR_POWER_ON)?.actions = commonButtons
        stateUi.getStateDefinition(WriteState.ERROR_WRONG_TYPE)?.actions = commonButtons
        stateUi.getStateDefinition(WriteState.ERROR_WRITE_FAILED)?.actions = commonButtons
        stateUi.getStateDefinition(WriteState.ERROR_WRONG_DEVICE)?.actions = commonButtons

        oemSettingsChecker = OemSettings(deviceProfileFactory, releaseCodeRegistry)
        // Paired with the unregister call in `onDestroy`; the receiver stays registered while the
        // activity is alive, and `isResumed` gates its effect.
        LocalBroadcaster.getInstance(this).registerReceiver(
            projectUpdateReceiver,
            IntentFilter("UpdateWatcherService.PROJECT_STRUCTURE_UPDATE_BROADCAST")
        )
    }

    override fun onDestroy() {
        LocalBroadcaster.getInstance(this).unregisterReceiver(projectUpdateReceiver)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (super.onOptionsItemSelected(item)) {
            return true
        }
        if (item.itemId == R.id.dummyMenu_showOemPicker) {
            // The OEM picker item replaces the configuration with one built from a fixed
            // profile and tag, so it has a configuration to pass.
            val config =
                configFactory.createConfiguration(
                    deviceProfileFactory.loadProfile("PROFILE_DDV_04_3E0022.xml")
                )
            config.applyFilter(DevicePropertyFilter.ALL_PROPERTIES)
            configFactory.attachTag(config, TunnelState.OPEN, "FAKE_TAG_UUID", null)
            configuration = config
            // The one built configuration serves as both the device configuration and the cloud
            // configuration for the OEM selector.
            openOemSelector(config, config)
            return true
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // Clearing `active` makes write results that arrive while paused skip the inherited UI
        // handling.
        active = false
    }

    override fun onStop() {
        super.onStop()
        active = false
        // A read still running when the activity stops is cancelled, and the screen returns to
        // READY so that the read starts again when the activity returns.
        if (cancelPendingRead()) {
            stateUi.setState(WriteState.READY)
        }
    }

    override fun startWriteIfIdle() {
        val writeState = stateUi.currentState
        // A second call while writing or after success only marks the activity active again, so
        // returning to the screen starts no new read or write.
        if (writeState == WriteState.WRITING || stateUi.currentState == WriteState.SUCCESS) {
            active = true
            return
        }
        stateUi.setState(WriteState.WRITING)
        active = true
        if (configuration == null) {
            showDefaultProgress()
            TAG.debug("reading configuration")
            // With no configuration yet, the device is read first; `ReadCallback` continues the
            // flow.
            pendingRead = readCmd.execute(null, ReadCallback())
        } else {
            showWriteProgress(configuration!!)
            // With a configuration already present, the read step is skipped and the OEM merge and
            // write start directly.
            proceedWithConfiguration()
        }
    }

    /**
     * Kept for reflective or external callers; it only replaces the stored read configuration.
     */
    @Keep
    fun setConfigurationRead(configRead: DeviceConfiguration2?) {
        readConfiguration = configRead
    }

    /**
     * The five unsupported-setting checks run in a fixed order, and the first match opens the
     * unsupported screen and finishes this activity. The first four use profile threshold 3E0028
     * and `hasPDepModeSet` uses 3E0027.
     */
    @Keep
    fun handleReadSuccess() {
        if (hasPDepModeSet()) {
            showUnsupportedScreen(R.string.error_screen_msg_206)
            return
        }
        if (hasModBusSet()) {
            showUnsupportedScreen(R.string.error_screen_msg_mod_bus)
            return
        }
        if (hasControlModeCombined()) {
            showUnsupportedScreen(R.string.error_screen_msg_control_mode)
            return
        }
        if (hasExtractAirboxEnabled()) {
            showUnsupportedScreen(R.string.error_screen_msg_enable_extract_airbox)
            return
        }
        if (hasHighCutInputSet()) {
            showUnsupportedScreen(R.string.error_screen_msg_high_cut_input)
            return
        }
        // The read configuration is queued to the cloud before ZoneEase settings are applied, so
        // the request is sent even when applying them fails below.
        writeAndSend(readConfiguration!!, CloudAction.SEND_WRITE)
        val zoneEaseConfiguration: DeviceConfiguration2
        try {
            // Any exception while applying settings, including the rethrown invalid-settings
            // exception, is routed to `onWriteFailed`, and the flow stops.
            zoneEaseConfiguration = applyZoneEaseSettings(readConfiguration!!)
        } catch (e: Exception) {
            onWriteFailed(e)
            return
        }
        configuration = zoneEaseConfiguration
        val project = project
        // The device comes from the device mapper for the current project. The `serialNumber!!`
        // below requires the read configuration to carry a serial number.
        val deviceId = nodeCursorCache.getDevice(project).id
        val serialNumber: SerialNumber? = readConfiguration!!.serialNumber
        val assignment = DeviceAssignment(project, deviceId, serialNumber!!.toString())
        // Four outcomes: device assigned with a matching id gives the reconfiguration workflow;
        // assigned with another id gives the reassignment workflow and passes that device for
        // unassignment; unassigned and online gives a cloud ownership check; unassigned and
        // offline gives the claim workflow.
        reconfiguring = assignment.hasDevice() && assignment.matchesDeviceId()
        if (assignment.hasDevice()) {
            if (assignment.matchesDeviceId()) {
                startTransmitWorkflow(
                    getString(R.string.alreadyConfigured),
                    getString(R.string.alreadyConfiguredQuestion),
                    null,
                    EventId.ZONEEASE_DEVICE_RECONFIGURATION
                )
            } else {
                val message = String.format(getString(R.string.alreadyAssigned), assignment.device.name)
                startTransmitWorkflow(
                    message,
                    getString(R.string.changeAssignmentQuestion),
                    assignment.device,
                    EventId.ZONEEASE_DEVICE_REASSIGNMENT
                )
            }
        } else if (networkStateListener.isAvailable()) {
            // Asynchronous. `OwnershipCallback` either opens the claim workflow or calls
            // `proceedWithConfiguration`.
            deviceInfoCommand.execute(readConfiguration, OwnershipCallback())
        } else {
            startTransmitWorkflow(
                getString(R.string.notInYourProject),
                getString(R.string.notInYourProjectQuestion),
                null,
                EventId.ZONEEASE_DEVICE_CLAIM
            )
        }
    }

    override fun onWriteFailed(exception: Exception) {
        TAG.warn(
            "Transmit failed (%s): %s",
            ExceptionFormatter.describe(exception),
            Throwables.getStackTraceAsString(exception)
        )

        // A write stopped by the NFC connection-close flag leaves this screen for the site leaf or
        // the project list. It does not mark a download error or show an error state.
        if (exception is DeviceException &&
            exception.hint === DeviceException.ErrorHint.WRITE_STOPPED_ON_CLOSE_NFC_CONNECTION_FLAG
        ) {
            if (hasProject()) {
                openSiteLeafScreen()
            } else {
                openSiteProjects()
            }
            return
        }
        // The download error is recorded and posted to the cloud even when the activity is
        // inactive; only the inherited error UI depends on `active`.
        markDownloadError()
        if (active) {
            super.onWriteFailed(exception)
        }
    }

    override fun onWriteError() {
        markDownloadError()
        if (active) {
            super.onWriteError()
        }
    }

    /**
     * Ignored while inactive. Validation compares the cloud configuration, the written result and
     * the intended configuration, and a DeviceException from it becomes a write failure.
     */
    override fun onWriteSucceeded(config: DeviceConfiguration2) {
        if (active) {
            try {
                vavapConfigurationUtils.validateConfiguration(
                    Optional.fromNullable(deviceConfiguration),
                    config,
                    configuration
                )
                // Stored before the project check so the success screen's review button has a
                // configuration to show.
                writtenConfiguration = config
                vibrateCommand.vibrate(VibrationTask.longPulsePattern())
                val currentDevice = currentDevice
                // With a project and mapped device, the device is marked OK, and its serial number
                // and write time (milliseconds since epoch) are saved. The cloud request is sent
                // before the SUCCESS screen is shown. Without them, the result opens in the
                // configuration activity instead.
                if (hasProject() && currentDevice != null) {
                    deviceStateManager.setDownloadState(currentDevice, DownloadState.OK)
                    val project = project
                    project?.setSerialNumber(currentDevice, config.serialNumber.toString())
                    project?.setLastWriteTime(
                        currentDevice,
                        Date().time
                    )
                    if (assignDevice) {
                        writeAndSend(config, CloudAction.ASSIGN_AND_SEND)
                    } else {
                        writeAndSend(config, CloudAction.SEND_WRITE)
                    }
                    stateUi.setState(WriteState.SUCCESS)
                } else {
                    openConfigurationActivity(config)
                }
            } catch (e: DeviceException) {
                onWriteFailed(e)
            }
        }
    }

    /**
     * calculate OEM State for an specific config and adjust the state of the device and (maybe) project.
     * @param  configuration the config to update state for
     * @return the the calculated OemState
     */
    private fun computeOemState(configuration: DeviceConfiguration2): OEMState {
        // OK when the configuration has OEM settings or its OEM is unset, NOK otherwise. The
        // result is also stored on the mapped device whenever a project exists, so this call has a
        // side effect on the project.
        val oemSettingsChecker = OemSettings(deviceProfileFactory, releaseCodeRegistry)
        // have OEM settings, so all ok
        val oemState =
            if (oemSettingsChecker.hasOemSettings(configuration) || oemSettingsChecker.isOemUnset(
                    configuration
                )
            ) {
                OEMState.OK
            } else {
                OEMState.NOK
            }
        if (hasProject()) {
            val currentProject = project
            val mappedDevice = nodeCursorCache.getDevice(currentProject)
            currentProject?.setOemState(mappedDevice, oemState)
        }
        return oemState
    }

    /**
     * Computes the OEM state (which updates the project), builds a request carrying it, caches the
     * request and posts it. A CloudException is only logged, so callers always carry on.
     */
    open fun writeAndSend(
        configuration: DeviceConfiguration2,
        action: CloudAction
    ) {
        val oemState = computeOemState(configuration)
        try {
            val cloudRequest = cloudRequestFactory.createRequestWithStates(
                configuration,
                null,
                oemState,
                action
            )
            sendCloudRequest(cloudRequest)
            postCloudRequest(cloudRequest)
        } catch (e: CloudException) {
            TAG.warn("could not trigger scan event")
        }
    }

    /**
     * check if this device already has an owner. If so, ask the user how to continue
     */
    private inner class OwnershipCallback : TaskCallback<DeviceInfoV2> {

        override fun onComplete(result: AsyncResult<DeviceInfoV2>) {
            // A failed lookup is treated like "no owner", so the write goes ahead without the
            // ownership warning.
            if (result.isSuccess) {
                if (result.value.hasOwner) {
                    // an owner is present, so warn the user
                    startTransmitWorkflow(
                        getString(R.string.assignedToAnotherProject),
                        getString(R.string.changeAssignmentQuestion),
                        null,
                        EventId.ZONEEASE_DEVICE_CLAIM
                    )
                } else {
                    proceedWithConfiguration()
                }
            } else {
                TAG.info("Checking ownership failed, finish anyway")
                proceedWithConfiguration()
            }
        }

        override fun onCancelled() {
        }
    }

    /**
     * read configuration from the device
     */
    private inner class ReadCallback : TaskCallback<DeviceConfiguration2> {

        /**
         * A failed read is reported as a write failure with the read's exception. A successful
         * read is stored and then screened by `handleReadSuccess`. A cancelled read goes through
         * `onWriteError`.
         */
        override fun onComplete(result: AsyncResult<DeviceConfiguration2>) {
            if (result.isFailure) {
                val exception = result.exception
                onWriteFailed(exception!!)
            } else {
                readConfiguration = result.value
                handleReadSuccess()
            }
        }

        override fun onCancelled() {
            onWriteError()
        }
    }

    /**
     * OEM merging needs OEM selection not to be omitted, a current project, and a configuration
     * read from the device.
     */
    private fun canWriteConfiguration(): Boolean {
        if (omitOemSelection) {
            return false
        }
        if (!hasProject()) {
            return false
        }
        // can only write configuration if it was read
        return readConfiguration != null
    }

    private fun hasProject() = project != null

    /**
     * Requires `configuration` to be non-null, which both callers' paths ensure. A CloudException2
     * sends the user to the OEM selector. Timeout and unavailable errors become
     * NOT_ALL_VALUES_WRITTEN failures, each with its own message.
     */
    private fun proceedWithConfiguration() {
        if (canWriteConfiguration()) {
            try {
                val combinedSettings = oemSettingsChecker.resolveOemConfiguration(
                    readConfiguration!!,
                    configuration!!
                )
                configuration = combinedSettings
            } catch (e: CloudException2) {
                openOemSelector(readConfiguration!!, configuration!!)
                return
            } catch (e: CloudTimeoutException) {
                onWriteFailed(
                    DeviceException(
                        getString(R.string.oem_warning_invalid_settings),
                        DeviceException.ErrorHint.NOT_ALL_VALUES_WRITTEN
                    )
                )
                return
            } catch (e: CloudUnavailableException) {
                onWriteFailed(
                    DeviceException(
                        getString(R.string.oem_warning_invalid_settings_missing_release_code),
                        DeviceException.ErrorHint.NOT_ALL_VALUES_WRITTEN
                    )
                )
                return
            }
        }
        // Simulated configurations are written without logging a commissioning start event.
        if (!configuration!!.isSimulated) {
            assistantEventLogEventHandler.onStart(
                configuration!!,
                Date(),
                if (reconfiguring)
                    EventId.ZONEEASE_RECOMMISSIONING_OF_BOX
                else
                    EventId.ZONEEASE_COMMISSIONING_OF_BOX
            )
        }
        startWriting()
    }

    /**
     * applies the project's ZoneEase settings to a copy of the given configuration
     */
    private fun applyZoneEaseSettings(configuration: DeviceConfiguration2): DeviceConfiguration2 {
        // Works on a duplicate, so the stored read configuration stays as read. ZoneEase settings
        // are applied first, then the cloud configuration is applied on top.
        val zoneEaseConfiguration = configuration.duplicate()
        val settingsApplier = ZoneEaseSettingsApplier(zoneEaseConfiguration)
        try {
            val project = project
            if (project != null) {
                val settings = project.zoneEaseSettings
                if (settings != null) {
                    settingsApplier.applySettings(settings)
                }
            }
        } catch (e: DeviceException.InvalidSettingsException) {
            // The sync error is logged against the activity's current `configuration`, not the
            // duplicate, and then rethrown for `handleReadSuccess` to report.
            if (!zoneEaseConfiguration.isSimulated) {
                assistantEventLogEventHandler.onException(
                    this.configuration,
                    e,
                    null,
                    Date(),
                    0L,
                    EventId.ZONEEASE_SYNC_ERROR,
                    null,
                    null
                )
            }
            throw e
        }
        val cloudConfiguration = deviceConfiguration
        if (cloudConfiguration != null) {
            vavapConfigurationUtils.applyConfiguration(cloudConfiguration, zoneEaseConfiguration)
        }
        return zoneEaseConfiguration
    }

    /**
     * True only when a cloud configuration exists, the check passes on it, and the read profile is
     * declared before the given threshold in DdvProfile. An unknown profile name maps to
     * NEW_UNDEFINED, so the result then depends on where that constant sits in the enum.
     */
    private fun checkCloudConfig(cloudConfigCheckFunction: (DeviceConfiguration) -> Boolean, profile: DdvProfile): Boolean {
        val deviceConfiguration = deviceConfiguration
        if (deviceConfiguration == null) {
            return false
        }
        val profileFromConfiguration = profileFromConfiguration
        return (cloudConfigCheckFunction(deviceConfiguration)
                && profileFromConfiguration.ordinal < profile.ordinal)
    }

    private fun hasHighCutInputSet() =
        checkCloudConfig(
            OemSettings.Companion::hasDefaultCalibration,
            DdvProfile.PROFILE_DDV_04_3E0028
        )

    private fun hasExtractAirboxEnabled() =
        checkCloudConfig(
            OemSettings.Companion::isOemPropertyDefault,
            DdvProfile.PROFILE_DDV_04_3E0028
        )

    private fun hasModBusSet() =
        checkCloudConfig(OemSettings.Companion::hasModeMatch, DdvProfile.PROFILE_DDV_04_3E0028)

    private fun hasPDepModeSet() =
        checkCloudConfig(OemSettings.Companion::isOemTypeDefault, DdvProfile.PROFILE_DDV_04_3E0027)

    private fun hasControlModeCombined() =
        checkCloudConfig(
            OemSettings.Companion::isOemLimited,
            DdvProfile.PROFILE_DDV_04_3E0028
        )

    /**
     * Only stores the request in the cache; `postCloudRequest` is called separately.
     */
    private fun sendCloudRequest(request: DeviceCloudRequest) {
        cloudRequestCache.put(request)
    }

    /**
     * Does nothing without a current device. Otherwise it marks the device ERROR and posts a
     * SEND_WRITE request for it.
     */
    private fun markDownloadError() {
        val device = currentDevice
        if (device != null) {
            deviceStateManager.setDownloadState(device, DownloadState.ERROR)
            postCloudRequest(cloudRequestFactory.createRequestForCurrentDevice(CloudAction.SEND_WRITE))
        }
    }

    private fun openSiteProjects() {
        // Clearing the task leaves the project list as the only activity in it.
        val intent = Intent(this, SiteProjectsActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    private val profileFromConfiguration: DdvProfile
        get() = try {
            // Strips the file extension before the enum lookup, e.g. "PROFILE_DDV_04_3E0022.xml"
            // becomes "PROFILE_DDV_04_3E0022".
            DdvProfile.valueOf(readConfiguration!!.profile.name.removeSuffix(".xml"))
        } catch (e: IllegalArgumentException) {
            DdvProfile.NEW_UNDEFINED
        }

    private val currentDevice: Device?
        get() = if (hasProject()) nodeCursorCache.getDevice(project) else null

    private val deviceName: String?
        get() = currentDevice?.name

    private val parentNodeName: String?
        get() {
            val sitePath = getSitePath()
            if (sitePath != null) {
                val path = sitePath.path
                // Takes the second-to-last path node only when the path has more than two nodes,
                // e.g. size 3 gives index 1. A path of two or fewer nodes yields null.
                if (path.size > 2) {
                    return path[path.size - 2].name
                }
            }
            return null
        }

    private fun getSitePath(): SitePath? {
        return nodeCursorCache.getSitePath(project)
    }

    /**
     * Gives "device: parent" when a parent node name exists and just the device name otherwise,
     * e.g. "Box 4: Floor 2" or "Box 4".
     */
    protected fun buildSummaryTitle(): String {
        val deviceName = deviceName
        val parentNodeName = parentNodeName
        return if (parentNodeName == null) {
            String.format("%s", deviceName)
        } else {
            String.format("%s: %s", deviceName, parentNodeName)
        }
    }

    /**
     * Green success styling, no animation, and two follow-up actions instead of retry buttons.
     */
    private fun buildSuccessState(): MessageDialogController.StateDefinition {
        val state = MessageDialogController.StateDefinition(
            getString(R.string.configuration_written),
            buildSummaryTitle(),
            ConstantProvider(""),
            ConstantProvider(R.drawable.ic_checkmark_big),
            *arrayOf<String>(),
            showAppBar = true,
            link = null,
            linkMessage = null
        )
        state.backgroundColor = ContextCompat.getColor(this, R.color.vavap_ok)
        state.messageColor = ContextCompat.getColor(this, R.color.message_success_text)
        state.backButtonTextColor = ContextCompat.getColor(this, R.color.evvarix_gray_medium)
        state.showAnimation = false
        state.actions = buildSuccessButtons()
        return state
    }

    /**
     * The review action relies on `writtenConfiguration`, which `onWriteSucceeded` sets before it
     * switches to SUCCESS.
     */
    private fun buildSuccessButtons(): List<ActionListItem> {
        val setCommissioningStateAction: ActionListItem = object : ActionListItem(
            resources.getString(R.string.success_button_set_commissioning_state)
        ) {
            override fun onSelected() {
                openSiteLeafScreen()
            }
        }

        val reviewConfigurationAction: ActionListItem = object : ActionListItem(
            resources.getString(R.string.success_button_review_configuration)
        ) {
            override fun onSelected() {
                val configReviewIntent =
                    Intent(this@VavapTransmitActivity, ConfigurationActivity::class.java)
                configReviewIntent.putExtra("data", writtenConfiguration!!.toBundle())
                startActivity(configReviewIntent)
                finish()
            }
        }
        return listOf(setCommissioningStateAction, reviewConfigurationAction)
    }

    /*
     * open the site project leaf for this node
     */
    private fun openSiteLeafScreen() {
        val intent = Intent(this, SiteLeafActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
    }

    /**
     * Both `configuration` and `readConfiguration` must be non-null, because they are passed as
     * bundles. The assign flag is copied from the incoming intent rather than the `assignDevice`
     * field, and this activity finishes afterwards.
     */
    private fun startTransmitWorkflow(
        message: String?,
        question: String?,
        deviceToUnassign: Device?,
        yesLogEvent: EventId?
    ) {
        val intent = Intent(this, TransmitWorkflowActivity::class.java)
        intent.putExtra("keyHeaderTitle", getBoxLabel(applicationContext))
        intent.putExtra(
            "keyHeaderSubTitle", nodeCursorCache.getDevice(project)
                .name
        )
        intent.putExtra("keyMessageText", message)
        intent.putExtra("keyMessageQuestion", question)
        if (yesLogEvent != null) {
            intent.putExtra("yesLogEvent", yesLogEvent.toString())
        }
        intent.putExtra("data", configuration!!.toBundle())
        intent.putExtra("keyConfigRead", readConfiguration!!.toBundle())
        if (deviceToUnassign != null) {
            intent.putExtra("keyDeviceToUnassign", deviceToUnassign.id)
        }
        intent.putExtra("keyAssignDevice", this.intent.getBooleanExtra("keyAssignDevice", false))
        startActivity(intent)
        finish()
    }

    /**
     * Sends the device and cloud configurations as bundles, carries the assign flag forward from
     * the incoming intent, and finishes this activity.
     */
    private fun openOemSelector(
        deviceConfiguration: DeviceConfiguration2,
        cloudConfiguration: DeviceConfiguration2
    ) {
        val intent = Intent(this, OemSelectorActivity::class.java)
        intent.putExtra("keyDeviceConfiguration", deviceConfiguration.toBundle())
        intent.putExtra("keyCloudConfiguration", cloudConfiguration.toBundle())
        intent.putExtra("keyAssignDevice", this.intent.getBooleanExtra("keyAssignDevice", false))
        startActivity(intent)
        finish()
    }

    /**
     * Needs a current project, since the subtitle reads the mapped device's name; this activity
     * finishes after the screen opens.
     */
    private fun showUnsupportedScreen(messageText: Int) {
        val intent = Intent(this, UnsupportedApplicationNumberActivity::class.java)
        intent.putExtra("keyHeaderTitle", getBoxLabel(applicationContext))
        intent.putExtra(
            "keyHeaderSubTitle", nodeCursorCache.getDevice(project)
                .name
        )
        intent.putExtra("keyMessageText", getString(messageText))
        startActivity(intent)
        finish()
    }

    /**
     * Offers to update only the current project. Its callback restarts on the project list with
     * the task cleared.
     */
    private fun showUnassignedDialog() {
        val updatedProjectId = project?.projectId
        if (updatedProjectId == null) {
            return
        }
        val ids = ImmutableList.of(updatedProjectId)
        val updateProjectsDialog = UpdateProjectsDialogFragment.newInstance(ids) {
            val intent = Intent(applicationContext, SiteProjectsActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }
        updateProjectsDialog.show(supportFragmentManager, "dialog")
    }

    companion object {
        private val TAG: Logger2.LogTag = Logger2.LogTag(VavapTransmitActivity::class.java)
    }
}
