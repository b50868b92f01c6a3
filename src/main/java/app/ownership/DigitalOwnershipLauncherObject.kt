package app.ownership

import android.app.Activity
import configuration.DeviceConfiguration2 as DeviceConfiguration

/** The ownership workflow's launcher under the name its callers (ActionResolver) use. */
object DigitalOwnershipLauncher {
    fun startWorkflow(activity: Activity, configuration: DeviceConfiguration) = app.ownership.startWorkflow(activity, configuration)
}
