/*
 * Applies the result of the calibration request back to a configuration screen. When the returned
 * intent carries an updated configuration bundle, ConfigurationIntents rebuilds it, and it goes to
 * ConfigurationUi.showConfiguration together with a filter that marks which properties of the
 * edited configuration to take. Unless the result asks to overwrite edits, properties the user
 * already changed are left out of that filter, so their edits survive.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.content.Intent
import ch.evvarix.nfcapp.model.config.ConfigurationIntents
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter

class ConfigResultHandler {
    companion object {

        /**
         * Linear lookup by equals in the list built in handleActivityResult; it serves as the
         * edited-configuration filter.
         */
        private fun isWrittenOnEdit(
            propertiesThatShouldBeWrittenOnEditedConfiguration: List<DeviceProperty>,
            property: DeviceProperty
        ): Boolean {
            return propertiesThatShouldBeWrittenOnEditedConfiguration.contains(property)
        }

        fun handleActivityResult(
            activity: Activity,
            ui: ConfigurationUi,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ) {
            // only a successful result of the configuration request is applied
            if (requestCode == CalibrationEntry.REQUEST_CODE) {
                if (resultCode == Activity.RESULT_FIRST_USER && data != null) {
                    val updatedConfigBundle = data.getBundleExtra("updatedConfig")
                    // A missing flag reads as false, which keeps the user's changed properties.
                    val overwriteEdits = data.getBooleanExtra("overwriteEdited", false)

                    if (updatedConfigBundle != null) {
                        val updatedConfig = ConfigurationIntents.fromBundle(updatedConfigBundle, activity)

                        val allProperties = ui.editedConfiguration.deviceProfile.properties
                        val editedProperties: MutableList<DeviceProperty> = mutableListOf()

                        // Example: properties A, B, C with only B changed give [A, C] when
                        // overwriteEdits is false and [A, B, C] when it is true.
                        for (property in allProperties) {
                            if (!overwriteEdits) {
                                if (ui.propertyFilter.isPropertyChanged(property)) {
                                    continue
                                }
                            }
                            editedProperties.add(property)
                        }

                        ui.showConfiguration(
                            updatedConfig,
                            DevicePropertyFilter.ALL_PROPERTIES,
                            DevicePropertyFilter {
                                    deviceProperty:
                                    DeviceProperty -> isWrittenOnEdit(editedProperties, deviceProperty)
                            }
                        )
                    }
                }
            }
        }
    }
}
