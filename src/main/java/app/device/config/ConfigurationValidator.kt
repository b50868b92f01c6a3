package app.device.config

import configuration.DeviceConfiguration2
import nfc.NfcTag

interface ConfigurationValidator {

    /**
     * Validate configuration that is going to be written to device [targetDevice].
     */
    @Throws(DeviceException::class)
    fun validate(
        settings: AppSettings,
        configurationToWrite: DeviceConfiguration2,
        targetDevice: DeviceState,
        targetNfcTag: NfcTag?
    )

    companion object {
        // Exposes the internal object through the interface type.
        val serialNumberMatchValidator: ConfigurationValidator = SerialNumberMatchValidator
        // Lets callers reach the permissive validator through ConfigurationValidator alone.
        val permissiveValidator: ConfigurationValidator = ConfigVerifier.permissiveValidator

        /**
         * The check before every write: the configuration's profile fits the device (ConfigVerifier),
         * then the device is the one the configuration was read from (serial number).
         */
        @JvmStatic
        fun getDefault(): ConfigurationValidator = object : ConfigurationValidator {
            override fun validate(settings: AppSettings, configurationToWrite: DeviceConfiguration2, targetDevice: DeviceState, targetNfcTag: NfcTag?) {
                ConfigVerifier.validate(settings, configurationToWrite, targetDevice, targetNfcTag)
                serialNumberMatchValidator.validate(settings, configurationToWrite, targetDevice, targetNfcTag)
            }
        }

        @JvmStatic
        fun noValidation(): ConfigurationValidator = permissiveValidator
    }

}
