// Stand-in for the app's converter discovery listener (bluetooth.ConnectionListener): told which
// Bluetooth NFC converters a discovery found.
package bluetooth;

import java.util.List;

public interface ConnectionListener {

    default void onConvertersDiscovered(List<BluetoothConverter> converters) {
    }
}
