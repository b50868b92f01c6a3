/*
 * Estimates how many data pool chunk operations a configuration read or write takes. Both entry
 * points share one formula: a ratio per data point chosen by NFC chip type, by Bluetooth converter
 * use and, for plain reads, by application version, with a floor of ten chunks for reads over the
 * converter.
 */
package app.device.config

import configuration.DeviceVersion
import nfc.NfcChipType

/**
 * Estimates the number of data pool chunk operations for reading or writing a device configuration.
 */
object DatapoolChunkCalculator {

    /**
     * Reads may use the lower prefetch ratio and take the floor of ten on converter paths; writes
     * never do. With 20 data points over the AMS converter, 20 × 0.18 = 3.6 truncates to 3, plus 1
     * gives 4, so a write returns 4 and a read returns 10.
     */
    fun readChunkCount(deviceVersion:DeviceVersion, nfcChipType: NfcChipType?, useBluetoothConverter: Boolean, numberOfDataPoints: Int): Int =
        chunkCount(deviceVersion, nfcChipType, useBluetoothConverter, numberOfDataPoints, realistic = true, isWrite = false)

    fun writeChunkCount(deviceVersion:DeviceVersion, nfcChipType: NfcChipType?, useBluetoothConverter: Boolean, numberOfDataPoints: Int): Int =
        chunkCount(deviceVersion, nfcChipType, useBluetoothConverter, numberOfDataPoints, realistic = false, isWrite = true)

    private fun chunkCount(
        deviceVersion: DeviceVersion,
        nfcChipType: NfcChipType?,
        useBluetoothConverter: Boolean,
        numberOfDataPoints: Int,
        realistic: Boolean,
        isWrite: Boolean
    ): Int {
        // A null chip type takes the else branch, like any chip not listed.
        return when (nfcChipType){
            NfcChipType.PANASONIC -> (numberOfDataPoints * 0.22).toInt()
            NfcChipType.AMS -> if (useBluetoothConverter){
                val chunkCount =  (numberOfDataPoints * 0.18).toInt() + 1
                if (realistic && chunkCount < 10 ) 10 else chunkCount
            }else{
                (numberOfDataPoints * 0.12).toInt()
            }
            else -> if (useBluetoothConverter){
                val chunkCount =  (numberOfDataPoints * 0.15).toInt() + 1
                if (realistic && chunkCount < 10 ) 10 else chunkCount
            }else{
                // Only application versions from 0x290000 up to, but not including, 0x2A0000
                // qualify; 500 data points then read in 30 chunks instead of 45.
                val chunkRatio = if (!isWrite && supportsDatapoolPrefetching(deviceVersion)) 0.06 else 0.09
                (numberOfDataPoints * chunkRatio).toInt()
            }
        }
    }

    private fun supportsDatapoolPrefetching(version:DeviceVersion): Boolean {
        val applicationVersion = version.applicationVersion
        return applicationVersion in 0x290000 until 0x2A0000
    }

}
