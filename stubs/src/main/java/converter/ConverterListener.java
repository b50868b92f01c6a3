// Stand-in for the app's converter session listener (converter.ConverterListener): told when a
// converter session started by BluetoothConverterManager.start connects and when it ends.
package converter;

public interface ConverterListener {

    default void onConverterConnected() {
    }

    default void onConverterDisconnected() {
    }
}
