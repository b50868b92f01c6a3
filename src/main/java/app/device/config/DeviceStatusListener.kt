package app.device.config

/**
 * Told by the DeviceCommunicator when a device comes into reach and when it is lost. Register it
 * through DeviceCommunicator.addStatusListener.
 */
interface DeviceStatusListener {

    /** A device was discovered and can be read or written. */
    fun onConnected(connection: DeviceConnection) {}

    /** An exchange with the device failed: it was taken away or is out of reach. */
    fun onConnectionLost(connection: DeviceConnection?) {}
}
