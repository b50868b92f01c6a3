/*
 * Links a named display parameter to a configurable workflow of the device profile. The profile is
 * built from the original configuration. Performing or opening both pass the original
 * configuration and the name to DeviceOwnershipTransfer.transfer; the edited configuration is
 * never read.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import configuration.DeviceConfiguration2 as DeviceConfiguration
import workflow.DeviceOwnershipTransfer

class PrimaryButtonDisplayParameter(
    private val profileFactory: DeviceProfileFactory,
    private val displayParameterName: String
) : DisplayParameter.ConfigurationChangeListener {

    override fun isButtonPrimary(
        activity: Activity,
        originalConfiguration: DeviceConfiguration,
        editedConfiguration: DeviceConfiguration
    ): Boolean {
        // Uses the first workflow whose name equals the parameter name and returns its flag. If no
        // workflow matches, the result is false.
        return profileFactory.profileFor(originalConfiguration.deviceProfile)
            .configurableWorkflows.firstOrNull { it.name == displayParameterName }
            ?.run { isButtonPrimary } ?: false
    }

    override fun perform(activity: Activity, originalConfiguration: DeviceConfiguration, editedConfiguration: DeviceConfiguration) =
        openConfiguration(activity, originalConfiguration, editedConfiguration)

    override fun openConfiguration(
        activity: Activity,
        originalConfiguration: DeviceConfiguration,
        editedConfiguration: DeviceConfiguration
    ) {
        DeviceOwnershipTransfer.transfer(activity, originalConfiguration, displayParameterName)
    }
}
