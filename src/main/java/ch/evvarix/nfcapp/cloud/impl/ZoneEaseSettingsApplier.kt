package ch.evvarix.nfcapp.cloud.impl

import app.device.config.DeviceException
import configuration.DeviceConfiguration2
import dirtyflag.DirtyFlagMode

/**
 * Puts a project's ZoneEase settings into a configuration, so that they are written to the device
 * with it.
 */
class ZoneEaseSettingsApplier(private val configuration: DeviceConfiguration2) {

    /**
     * Sets each named property to the value given as text; a changed value marks the property to be
     * written.
     *
     * @throws DeviceException.InvalidSettingsException for a name the profile has no property of, or
     * a text the property cannot take
     */
    @Throws(DeviceException.InvalidSettingsException::class)
    fun applySettings(settings: Map<String, String>) {
        for ((name, text) in settings) {
            val property = configuration.profile.getPropertyByName(name)
                ?: throw DeviceException.InvalidSettingsException("Unknown ZoneEase setting '$name'")
            val value = try {
                property.parseValue(text)
            } catch (e: RuntimeException) {
                throw DeviceException.InvalidSettingsException("Invalid value '$text' for ZoneEase setting '$name'")
            }
            configuration.setValue(property, value, DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
        }
    }
}
