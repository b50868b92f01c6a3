package app.device.config

import app.device.model.DeviceConfiguration2
import app.device.nfc.NfcTag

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
    }

}
