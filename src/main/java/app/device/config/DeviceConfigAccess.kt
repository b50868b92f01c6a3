/*
 * Declares write operations for a configuration and a raw read of a model pool as bytes.
 */
package app.device.config

import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import configuration.DeviceConfiguration2
import nfc.NfcException

/**
 * Interface for device configuration read/write operations.
 */
interface DeviceConfigAccess {
  fun writeConfiguration(config: DeviceConfiguration2, propertyFilter: DevicePropertyFilter, serialNumber: SerialNumber)
  fun writeConfigurationSilently(config: DeviceConfiguration2, propertyFilter: DevicePropertyFilter)
  @Throws(NfcException::class)
  fun readModelPool(modelPoolId: Int, length: Int, logoutBeforeRead: Boolean): ByteArray
}
