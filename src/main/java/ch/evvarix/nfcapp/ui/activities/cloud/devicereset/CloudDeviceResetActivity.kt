/*
 * Drives a screen that resets a device through the cloud as a series of states, each mapped to a
 * title, message, animation or button. onCreate injects the controller, wraps it in a
 * ControllerWrapper as the state handler and starts at the warning state. The reset and retry
 * buttons both move to the in-progress state, and the exit button shown on success ends the
 * configuration. Pressing back while the network is unavailable ends the configuration instead of
 * using the default back handling.
 */
package ch.evvarix.nfcapp.ui.activities.cloud.devicereset

import android.os.Bundle
import android.view.View
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity
import ch.evvarix.nfcapp.ui.activities.WriteState
import app.ui.configuration.ConfigurationActivity2
import app.ui.configuration.ControllerWrapper
import app.ui.configuration.DeviceController
import dagger.android.AndroidInjection
import javax.inject.Inject
import reset.CloudDeviceResetController
import reset.CloudDeviceResetState

class CloudDeviceResetActivity : ConfigurationActivity2() {

    /**
     * Set by AndroidInjection in onCreate; the same instance backs both deviceController and the
     * state handler.
     */
    @Inject
    lateinit var cloudDeviceResetController: CloudDeviceResetController

    private val titleRes = R.string.cloud_device_reset_screen_title

    /**
     * READY is shown as a waiting state with the scan and placement animations; each of the three
     * error states gets its own title and an empty message.
     */
    override fun initStates() {
        applyStateDefinition(
            WriteState.READY,
            WaitingStateBuilder()
                .setTitleResources(screenType, R.string.empty)
                .setMessages(R.string.empty, R.string.empty)
                .setDrawableIds(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                .build()
        )
        applyStateDefinition(
            CloudDeviceResetState.ERROR_HAS_NO_ROLE,
            ErrorStateBuilder()
                .setTitleResources(screenType, R.string.cloud_device_reset_error_has_no_role)
                .setMessage(R.string.empty)
                .build()
        )
        applyStateDefinition(
            CloudDeviceResetState.ERROR_CLOUD_UNDER_MAINTENANCE,
            ErrorStateBuilder()
                .setTitleResources(screenType, R.string.error_cloud_not_available)
                .setMessage(R.string.empty)
                .build()
        )
        applyStateDefinition(
            CloudDeviceResetState.ERROR_ON_RESET_DEVICE,
            ErrorStateBuilder()
                .setTitleResources(screenType, R.string.cloud_device_reset_error_device_reset)
                .setMessage(R.string.empty)
                .build()
        )
    }

    public override fun shouldReturnConfig() = false

    /**
     * A getter rather than a stored value, so it reads the lateinit field only when called;
     * calling it before injection throws.
     */
    override val deviceController: DeviceController get() {
        return cloudDeviceResetController
    }

    /**
     * Only ERROR_NETWORK_UNAVAILABLE ends the configuration here; every other state falls back to
     * the parent's back handling.
     */
    override fun onBackPressed() {
        if (currentState == CloudDeviceResetState.ERROR_NETWORK_UNAVAILABLE)
            finishConfiguration()
        else
            super.onBackPressed()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so the lateinit controller is set before anything
        // below reads it.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        configurationUi.setExpertMode(true)
        setAppBarVisibility(View.VISIBLE)

        // The wrapper must exist before setState, since the warning state is requested through it.
        stateHandler = ControllerWrapper(cloudDeviceResetController)

        stateHandler.setState(CloudDeviceResetState.CLOUD_DEVICE_RESET_WARNING)
    }

    /**
     * These definitions add buttons with click handlers. The retry button repeats the first reset
     * transition, so a failed attempt restarts through CLOUD_DEVICE_RESET_IN_PROGRESS.
     */
    protected override fun initializeComponents() {

        updateStateDefinition(
            CloudDeviceResetState.CLOUD_DEVICE_RESET_WARNING,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitleAndSubTitle(screenType, R.string.empty)
                .applyButton(R.string.cloud_device_reset_button, onClick = {
                    stateHandler.setState(CloudDeviceResetState.CLOUD_DEVICE_RESET_IN_PROGRESS)
                })
                .build()
        )

        updateStateDefinition(
            CloudDeviceResetState.CLOUD_DEVICE_RESET_IN_PROGRESS,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitleAndSubTitle(screenType, R.string.empty)
                .build()
        )

        updateStateDefinition(
            CloudDeviceResetState.ERROR_NETWORK_UNAVAILABLE,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitleAndSubTitle(screenType, R.string.empty)
                .applyButton(R.string.cloud_device_reset_retry_button, onClick = {
                    stateHandler.setState(CloudDeviceResetState.CLOUD_DEVICE_RESET_IN_PROGRESS)
                })
                .build()
        )

        updateStateDefinition(
            CloudDeviceResetState.CLOUD_DEVICE_RESET_SUCCESSFUL,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitleAndSubTitle(screenType, R.string.empty)
                .applyButton(R.string.cloud_device_reset_exit_button, onClick = {
                    finishConfiguration()
                })
                .build()
        )
    }

    /**
     * Every title call in this activity receives this same resource, so all states share the
     * screen title.
     */
    override val screenType get() = titleRes
}
