/*
 * Maps a display parameter's button action to a ConfigurationChangeListener that opens the
 * matching dialog, workflow or report screen. resolveAction checks the enum buttonAction first and
 * hands it to createAction, which wraps one of the private method references or builds a dedicated
 * listener object. When no enum action is set, it falls back to the parameter's own dpButtonAction
 * and then to a NoOpAction. Every wrapped method takes the activity plus the original and edited
 * configurations. Most of them act only on the original configuration as read from the device.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.cloud.ReportService
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.DisplayParameter.ButtonAction
import ch.evvarix.nfcapp.model.ui.DisplayParameter.ButtonAction.*
import ch.evvarix.nfcapp.model.ui.DisplayParameter.ConfigurationChangeListener
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import app.ownership.DigitalOwnershipLauncher
import app.dalrodor.commissioning.DalroDorLauncher
import commissioning.SimpleCommissioningLauncher
import configuration.DeviceConfiguration2 as DeviceConfiguration
import dialogs.ConfigurationDialogs
import report.ReportLauncher
import reset.ResetLauncher

/**
 * Resolves an action to invoke based on [DisplayParameter]
 */
class ActionResolver(
	private val reportHandler: dagger.Lazy<ReportService>,
	private val profileFactory: DeviceProfileFactory
) {

	/**
	 * This when has no else branch, so it must cover every ButtonAction case, and a newly added
	 * case will not compile until it is mapped here.
	 */
	private fun createAction(buttonAction: ButtonAction, displayParameterName: String): ConfigurationChangeListener = when (buttonAction) {
		START_CALIBRATION_DIALOG -> ConfigurationChangeListener(::openCalibrationDialog)
		START_MID_ACTIVATION -> ConfigurationChangeListener(::startMidActivation)
		// get() resolves the lazily injected ReportService when the listener is created, not when
		// the button is pressed.
		START_MID_REPORT -> ZalveNixConfirmation(reportHandler.get())
		RESET_CONFIGURATION -> ConfigurationChangeListener(::resetConfiguration)
		RESTART_DEVICE -> ConfigurationChangeListener(::restartDevice)
		DIGITAL_OWNERSHIP -> ConfigurationChangeListener(::showDigitalOwnership)
		// This is the only branch that uses displayParameterName, passing it on together with the
		// profile factory.
		CONFIGURED_WORKFLOW -> PrimaryButtonDisplayParameter(profileFactory, displayParameterName)
		LOAD_COMMISSIONING_REPORT -> ConfigurationChangeListener(::showCommissioningReport)
		LOAD_CALIBRATION_CERTIFICATE -> ConfigurationChangeListener(::showCalibrationCertificate)
		LOAD_MID_REPORT -> ConfigurationChangeListener(::showZalveNix)
		CLOUD_DEVICE_RESET -> ConfigurationChangeListener(::cloudDeviceReset)
		SIMPLE_COMMISSIONING -> ConfigurationChangeListener(::simpleCommissioning)
		PR_JR_QR_COMMISSIONING -> ConfigurationChangeListener(::dalroDorCommissioning)
	}

	/**
	 * Each call creates a new CalibrationEntry and hands it both configurations, so the dialog
	 * sees the pending edits as well as the device state.
	 */
	private fun openCalibrationDialog(
		activity: Activity,
		originalConfiguration: DeviceConfiguration,
		editedConfiguration: DeviceConfiguration
	) = CalibrationEntry().openCalibrationDialog(activity, originalConfiguration, editedConfiguration)

	/** Starts the MID activation workflow on the device read. */
	private fun startMidActivation(
		activity: Activity,
		originalConfiguration: DeviceConfiguration,
		editedConfiguration: DeviceConfiguration
	) = activity.startActivity(android.content.Intent(activity, ch.evvarix.nfcapp.ui.activities.mid.activation.QuataDorActivity::class.java)
		.putExtra("deviceConfiguration", originalConfiguration.serialize()))

	/**
	 * The edited configuration is ignored, so a reset works only from the configuration as read.
	 */
	private fun resetConfiguration(
		activity: Activity,
		originalConfiguration: DeviceConfiguration,
		editedConfiguration: DeviceConfiguration
	) = ConfigurationDialogs.reset(activity, originalConfiguration)

	/**
	 * The restart dialog receives original.diff(edited), the pending changes, alongside the
	 * original configuration.
	 */
	private fun restartDevice(
		activity: Activity,
		originalConfiguration: DeviceConfiguration,
		editedConfiguration: DeviceConfiguration
	) = ConfigurationDialogs.restart(
		activity,
		originalConfiguration,
		originalConfiguration.diff(editedConfiguration)
	)

	/**
	 * Only the original configuration is passed to the ownership workflow.
	 */
	private fun showDigitalOwnership(
		activity: Activity,
		originalConfiguration: DeviceConfiguration,
		editedConfiguration: DeviceConfiguration
	) = DigitalOwnershipLauncher.startWorkflow(activity, originalConfiguration)

	/**
	 * The three report launchers share ReportLauncher.start and differ only in the
	 * AppSupportedReportType they request.
	 */
	private fun showCommissioningReport(
		activity: Activity,
		originalConfiguration: DeviceConfiguration,
		editedConfiguration: DeviceConfiguration
	) = ReportLauncher.start(activity, originalConfiguration, AppSupportedReportType.COMMISSIONING_REPORT)

	private fun showCalibrationCertificate(
		activity: Activity,
		originalConfiguration: DeviceConfiguration,
		editedConfiguration: DeviceConfiguration
	) = ReportLauncher.start(activity, originalConfiguration, AppSupportedReportType.CALIBRATION_REPORT)

	/**
	 * This requests the MID report type, matching the LOAD_MID_REPORT mapping.
	 */
	private fun showZalveNix(
		activity: Activity,
		originalConfiguration: DeviceConfiguration,
		editedConfiguration: DeviceConfiguration
	) = ReportLauncher.start(activity, originalConfiguration, AppSupportedReportType.MID_REPORT)

	/**
	 * Starts the cloud device reset workflow.
	 */
	private fun cloudDeviceReset(
		activity: Activity,
		originalConfiguration: DeviceConfiguration,
		editedConfiguration: DeviceConfiguration
	) = ResetLauncher.start(activity, originalConfiguration)

	/**
	 * Starts the simple commissioning workflow.
	 */
	private fun simpleCommissioning(
		activity: Activity,
		originalConfiguration: DeviceConfiguration,
		editedConfiguration: DeviceConfiguration
	) = SimpleCommissioningLauncher.start(activity, originalConfiguration)

	/**
	 * Starts the commissioning workflow via QR code scan.
	 */
	private fun dalroDorCommissioning(
		activity: Activity,
		originalConfiguration: DeviceConfiguration,
		editedConfiguration: DeviceConfiguration
	) = DalroDorLauncher.start(activity, originalConfiguration)

	/**
	 * Resolves an action based on given [DisplayParameter]
	 */
	fun resolveAction(displayParameter: DisplayParameter) = displayParameter.buttonAction?.let {
		// name must be non-null whenever buttonAction is set, otherwise !! throws a
		// NullPointerException. Because createAction never returns null, the elvis fallback runs
		// only when buttonAction is null. For example, with buttonAction and dpButtonAction both
		// null, the result is a NoOpAction.
		createAction(it, displayParameter.name!!)
	} ?: (displayParameter.dpButtonAction ?: NoOpAction())
}
