/*
 * Pairs a device property with the exception raised for it.
 */
package app.device.config

import ch.evvarix.nfcapp.profile.DeviceProperty

class DevicePropertyError(
    val property: DeviceProperty,
    val error: Exception
)
