/*
 * Groups the menu and profile work behind the configurable menu option. buildUiProfile derives a
 * UiProfile whose screens include that option, and configureMenu shows and titles the menu item
 * when the profile has the option. A tap that isConfigurableMenuItem recognises can be routed to
 * openConfiguration.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import configuration.DeviceConfiguration2 as DeviceConfiguration

class ConfigurationMenuHelper(private val deviceProfileFactory: DeviceProfileFactory) {

    private val configurableMenuOptionId: Int = R.id.action_configurable_menu_option

    fun configureMenu(actionMenu: Menu, fullUiProfile: UiProfile) {
        // The item is only made visible here and never hidden, so it keeps the visibility set in
        // the menu resource when the profile lacks the option.
        if (fullUiProfile.hasConfigurableMenuOption()) {
            actionMenu.findItem(configurableMenuOptionId).isVisible = true
            actionMenu.findItem(configurableMenuOptionId).setTitle(fullUiProfile.configurableMenuOption.layout.titleStringId)
        }
    }

    fun buildUiProfile(deviceProfile: DeviceProfile): UiProfile {
        val profile = deviceProfileFactory.createUiProfile(deviceProfile)

        val builder = UiProfile.Builder(deviceProfile).setStrings(profile.strings)
        builder.addParameters(profile.parameters)
        for (s in profile.releaseCodeModules) {
            builder.addReleaseCodeModule(s)
        }
        builder.addScreen(profile.configurableMenuOption)
        return builder.build()
    }

    fun openConfiguration(activity: Activity, initialConfiguration: DeviceConfiguration) {
        startConfigurationActivity(activity, initialConfiguration)
    }

    fun isConfigurableMenuItem(item: MenuItem): Boolean {
        return item.itemId == R.id.action_configurable_menu_option
    }
}
