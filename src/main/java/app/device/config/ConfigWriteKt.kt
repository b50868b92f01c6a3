package app.device.config

import configuration.DeviceConfiguration2
import nfc.NfcTag

/**
 * Checks if the configuration to write can be written to the device.
 *
 * @param settings                application settings
 * @param configurationToWrite configuration to check for compatibility with the destination deviceState
 * @param targetDevice           device state related to the destination of configuration
 * @return true if writing of the configuration to the destination is not problematic
 */
fun ConfigurationValidator.tryWrite( settings: AppSettings, configurationToWrite: DeviceConfiguration2, targetDevice: DeviceState, targetNfcTag: NfcTag?): Boolean {
  // Any Exception from validate, not only a mismatch, yields false. The cause is not passed on, so
  // callers learn only that the write is problematic.
  try {
    this.validate(settings,configurationToWrite, targetDevice, targetNfcTag)
    return true
  }
 catch (e: Exception) {
    return false
  }
}
