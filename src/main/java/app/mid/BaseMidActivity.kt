/*
 * Base screen for the MID flow. On create it turns on expert mode, shows the app bar and registers
 * an event bus listener that logs out on a LOG_OUT status event. On content creation it builds
 * midModel from the device configuration in the intent. Subclasses must assign the lateinit
 * logoutHandler and unitConverter before these steps use them. When the activity finishes or is
 * destroyed, a ZalveNixHost controller is told to end its flow, so finishFlow may run twice for
 * one activity.
 */
package app.mid

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import app.zalvenix.impl.PermissionState
import app.ui.configuration.ConfigurationActivity2
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.LogoutHandler
import ch.evvarix.nfcapp.model.config.ConfigurationIntents
import ch.evvarix.nfcapp.profile.UnitConverter
import ch.evvarix.nfcapp.ui.activities.ActivityMarker
import ch.evvarix.nfcapp.ui.activities.ActivityStatus
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.NfcConverterActivity.ErrorStateBuilder
import sync.SyncEventType as EventType
import com.squareup.otto.Subscribe

abstract class BaseMidActivity
    : ConfigurationActivity2()
{
    // Read only inside the delayed logout task, so it must be set before a LOG_OUT event arrives.
    lateinit var logoutHandler: LogoutHandler
    lateinit var unitConverter : UnitConverter
    lateinit var midModel : MidModel
        // Written only in onCreateContent; reading it earlier throws
        // UninitializedPropertyAccessException.
        private set

    // Kept in a field so onDestroy can unregister the same instance that onCreate registered.
    private lateinit var eventBusListener: ActivityMarker

    override fun initStates(){
        applyStateDefinition(
            MidErrorCode.ERROR_CLOUD_NOT_AVAILABLE,
            ErrorStateBuilder()
                .setTitleResources(screenType, R.string.error_cloud_not_available)
                .setMessage(R.string.empty)
                .build()
        )
    }

    override fun finish() {
        (deviceController as? ZalveNixHost)?.finishFlow()
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        configurationUi.setExpertMode(true)
        setAppBarVisibility(View.VISIBLE)

        eventBusListener = object : ActivityMarker
        {
            @Suppress("unused")
            @Subscribe
            fun onEvent(event: ActivityStatus)
            {
                // Compared by reference, so the details must be that same LOG_OUT object.
                if (event.details === EventType.LOG_OUT)
                {
                    // The logout is posted to the main looper 100 ms later, so it runs on the UI
                    // thread whichever thread delivered the event.
                    Handler(Looper.getMainLooper()).postDelayed({
                            logoutHandler.logoutBySystem(this@BaseMidActivity)
                        },
                        100)
                }
            }
        }

        eventBus.register(eventBusListener)
    }

    override fun onDestroy()
    {
        (deviceController as? ZalveNixHost)?.finishFlow()
        super.onDestroy()
        eventBus.unregister(eventBusListener)
    }

    override fun onResume()
    {
        super.onResume()
        // The check runs only while the permission state is unknown; later resumes skip it once
        // the state has moved on.
        if (stateHandler.permissionState == PermissionState.INITIAL_MID_PERMISSION_UNKNOWN)
            stateHandler.checkPermission()
    }

    protected fun createConfigurationUi(): ConfigurationUiImpl.StateDefinition
    {
        return ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
            .setTitleAndSubTitle(screenType, R.string.mid_report_screen_authorize_sub_title)
            .build()
    }

    // Order matters here. The configuration is loaded first, then the profile from its id, then
    // midModel from both. unitConverter must already be set.
    override fun onCreateContent(savedInstanceState: Bundle?) {
        deviceConfiguration = ConfigurationIntents.loadDeviceConfiguration(
            ConfigurationIntents.readExtra(intent, "deviceConfiguration"), this)
        fullUiProfile = profileFactory.loadFullUiProfile(deviceConfiguration.deviceProfile)
        midModel = MidModel(configurationUi, unitConverter, fullUiProfile, null, resources)
        updateConfiguration(deviceConfiguration, null, createUiProfile())
    }

}
