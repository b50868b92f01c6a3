package app.device.config

/**
 * Receives each new DeviceState. Register and unregister it through DeviceCommunicator addListener
 * and removeListener.
 */
interface DeviceStateListener {

  /**
   * Notifies about a new device state
   */
  fun onDeviceStateChanged(state: DeviceState)
}
