/*
 * Checks that the device about to be written is the one the configuration came from, and otherwise
 * throws WrongDeviceException, using "-" for a missing serial number.
 */
package app.device.config

import configuration.DeviceConfiguration2
import nfc.NfcTag

internal object SerialNumberMatchValidator : ConfigurationValidator {

    @Throws(DeviceException.WrongDeviceException::class)
    override fun validate(
        settings: AppSettings,
        configurationToWrite: DeviceConfiguration2,
        targetDevice: DeviceState,
        targetNfcTag: NfcTag?
    ) {

        val bothSerialNumbersSet = configurationToWrite.serialNumber != null && targetDevice.serialNumber != null
        val serialNumbersEqual = configurationToWrite.serialNumber == targetDevice.serialNumber

        // Outside legacy mode the metadata never matches, so a missing serial on either side
        // always fails. In legacy mode a null tag and null metadata compare equal, and the check
        // passes.
        val metaDataSerialNumberMatch = if (settings.isLegacyMode) {
            configurationToWrite.metaData?.nfcSerialNumber == targetNfcTag?.serialNumber
        }else{
            false
        }

        val samePhysicalDevice = if (bothSerialNumbersSet) {
            serialNumbersEqual
        }else{
            // without serial numbers on both sides, the metadata is used to detect the device
            metaDataSerialNumberMatch
        }

        if (!samePhysicalDevice) {
            throw DeviceException.WrongDeviceException(configurationToWrite.serialNumber?.toShortString() ?: "-", targetDevice.serialNumber?.toShortString() ?: "-")
        }

    }
}
