/*
 * Rejects a target device whose serial number is missing or blocked, or whose version pair is not
 * among the compatible ones. The settings, configuration and tag passed to validate play no part.
 */
package app.device.config

import configuration.DeviceConfiguration2
import nfc.NfcTag
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.model.ui.DhvDdv

data class RestrictedDeviceSet(
    private val disallowedSerialNumbers: List<SerialNumber>,
    private val compatibleVersions: Set<DhvDdv>
) : ConfigurationValidator
{
    @Throws(DeviceException::class)
    override fun validate(
        settings: AppSettings,
        configurationToWrite: DeviceConfiguration2,
        targetDevice: DeviceState,
        targetNfcTag: NfcTag?
    ) {
        validateDevice(targetDevice)
    }

    @Throws(DeviceException::class)
    fun validateDevice(targetDevice: DeviceState) {

        // A device with no serial number also counts as disallowed, so it too ends with
        // USE_NEW_DEVICE.
        val disallowedDevice = targetDevice.serialNumber == null || disallowedSerialNumbers.contains(targetDevice.serialNumber)
        if (disallowedDevice) {
            throw DeviceException(
                "Disallowed device ${targetDevice.serialNumber} (disallowed: $disallowedSerialNumbers)",
                DeviceException.ErrorHint.USE_NEW_DEVICE
            )
        }

        val actualVersion = DhvDdv(targetDevice.deviceVersion)
        if (actualVersion !in compatibleVersions) {
            // The compatible set is sorted only to build the message; the resulting exception's
            // hint is WRONG_DEVICE_TYPE.
            val expected = compatibleVersions.sortedWith(DhvDdv.versionComparator()).toString()
            val actual = actualVersion.toString()
            throw DeviceException.MismatchException(expected, actual)
        }

    }
}
