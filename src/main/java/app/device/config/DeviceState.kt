/*
 * Snapshot of a device's version, serial number, configuration, tunnel check and EEPROM CRC state.
 * diff compares two snapshots only by serial number and power state, and StateDiff reports whether
 * either of them changed.
 */
package app.device.config

import ch.evvarix.nfcapp.model.raw.SerialNumber
import configuration.DeviceConfiguration2
import configuration.DeviceVersion
import nfc.MpTunnelCheckResult
import nfc.NfcChipType
import nfc.TunnelState

/**
 * Current state (and version) of a device
 */
class DeviceState(
    val deviceVersion: DeviceVersion,
    val serialNumber: SerialNumber?,
    val eepromConfiguration: DeviceConfiguration2?,
    val tunnelCheckResult: MpTunnelCheckResult?,
    val eepromCrcState: EepromCrcState,
    val nfcChipType: NfcChipType?) {

  enum class EepromCrcState {
    UNKNOWN, VALID, INVALID
  }

  val tunnelState: TunnelState

  init {
    // With no tunnel check result, the state is UNKNOWN.
    tunnelState = tunnelCheckResult?.tunnelState ?: TunnelState.UNKNOWN
  }

  /**
   * Calculates the difference between this and otherDeviceState
   * @param otherDeviceState the deviceState used for diff
   * @return the resolved diff (instance of StateDiff)
   */
  fun diff(otherDeviceState: DeviceState): StateDiff {

    val sn = otherDeviceState.serialNumber
    // A null serial number on the other state always counts as changed, even when this state's
    // serial number is null too.
    val serialNumberChanged = sn == null || sn != serialNumber

    // If this state's tunnel is UNKNOWN, the power state counts as changed whatever the other
    // state holds; otherwise the two powerState values are compared.
    val powerStateChanged = tunnelState == TunnelState.UNKNOWN || otherDeviceState.tunnelState.powerState != tunnelState.powerState

    return StateDiff(serialNumberChanged, powerStateChanged)
  }

  class StateDiff(private val serialNumberDiffers: Boolean, private val powerStateDiffers: Boolean) {

    /**
     * True only when neither the serial number nor the power state differs.
     */
    val isUnchanged: Boolean
      get() = !(serialNumberDiffers || powerStateDiffers)

    fun isPowerStateDiffers(): Boolean {
      return powerStateDiffers
    }

    fun isSerialNumberDiffers(): Boolean {
      return serialNumberDiffers
    }
  }
}
