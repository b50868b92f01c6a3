/*
 * Lets every configuration change through with no extra work: the before-change check passes for
 * any input and perform does nothing. A cancelled change is the only case with an effect here,
 * handing the activity and the original configuration to ConfigurationUtils.revert while the
 * edited configuration is ignored.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import ch.evvarix.nfcapp.model.ui.DisplayParameter.ConfigurationChangeListener
import configuration.ConfigurationUtils
import configuration.DeviceConfiguration2

/**
 * Default implementation of [ConfigurationChangeListener].
 *
 * - [onBeforeConfigurationChange] always returns `true` allowing the change
 * - [onAfterConfigurationChangeCanceled] passes the original configuration to [ConfigurationUtils.revert]
 */
internal class DefaultConfigurationListener : ConfigurationChangeListener {

    override fun onBeforeConfigurationChange(activity: Activity, originalConfiguration: DeviceConfiguration2, editedConfiguration: DeviceConfiguration2): Boolean = true
    /**
     * Empty, so accepting a change adds no behavior here beyond what the caller does.
     */
    override fun perform(activity: Activity, originalConfiguration: DeviceConfiguration2, editedConfiguration: DeviceConfiguration2) {}

    override fun onAfterConfigurationChangeCanceled(activity: Activity, originalConfiguration: DeviceConfiguration2, editedConfiguration: DeviceConfiguration2) {
        ConfigurationUtils.revert(activity, originalConfiguration)
    }
}
