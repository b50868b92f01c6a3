// Stand-in for the app's converter state listener (bluetooth.ConverterListener): told when the
// Bluetooth NFC converter starts, loses its connection, saves or loses power, updates its firmware,
// and when the connection to the device on it changes.
package bluetooth;

import app.device.config.DeviceConnection;

public interface ConverterListener {

    default void onConverterStarted() {
    }

    default void onConverterDisconnected(DeviceConnection connection) {
    }

    default void converterDisconnected() {
    }

    default void onConnectionStateChanged(DeviceConnection connection) {
    }

    default void onVersionSelected(int estimatedDurationInSeconds) {
    }

    default void showLowBatteryWarning() {
    }

    default void onConverterPowerSaving() {
    }

    default void onConverterPowerDown() {
    }
}
