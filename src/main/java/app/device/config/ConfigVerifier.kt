/*
 * Rejects a configuration whose profile does not match the target device's version, signalling
 * this by throwing; permissiveValidator accepts every input.
 */
package app.device.config

import ch.evvarix.nfcapp.model.ui.DhvDdv
import configuration.DeviceConfiguration2
import nfc.NfcTag

/**
 * Verify for general device / configuration compatibility (of device version).
 */
object ConfigVerifier: ConfigurationValidator {
  @Throws(DeviceException.MismatchException::class)
  override fun validate(settings: AppSettings,configurationToWrite: DeviceConfiguration2, targetDevice: DeviceState, targetNfcTag: NfcTag?) {

    // Only the configuration profile and the device version take part. Both are turned into DhvDdv
    // values and compared for equality.
    val configurationProfileInfo = DhvDdv(configurationToWrite.profile)

    val deviceVersion = targetDevice.deviceVersion

    val targetDeviceInfo = DhvDdv(deviceVersion)

    if (configurationProfileInfo != targetDeviceInfo) {
      // The message parts are the configuration info first, then the device info.
      throw DeviceException.MismatchException(configurationProfileInfo.toString(), targetDeviceInfo.toString())
    }
  }

  /**
   * Accepts every configuration for every device.
   */
  val permissiveValidator: ConfigurationValidator = object : ConfigurationValidator {
    override fun validate(settings: AppSettings, configurationToWrite: DeviceConfiguration2, targetDevice: DeviceState, targetNfcTag: NfcTag?) {
    }
  }
}
