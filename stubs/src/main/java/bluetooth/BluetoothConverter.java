// Stand-in for the app's Bluetooth NFC converter record (bluetooth.BluetoothConverter): one converter
// found by discovery, known by its Bluetooth address, with the name the user gave it and its battery
// level. Two records are the same converter when their addresses are equal.
package bluetooth;

import java.io.IOException;
import java.util.Objects;

public final class BluetoothConverter {

    private final String name;
    private final String address;

    public BluetoothConverter(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /** Battery level in percent, as the converter reports it (the stand-in's battery is full). */
    public int getBatteryLevel() {
        return BluetoothConverterManager.BATTERY_LEVEL;
    }

    /** Only the converter the app is connected to can be renamed. */
    public boolean isNameEditable() {
        return true;
    }

    /** Stores a new name in the converter; the next discovery reports it. */
    public void rename(String newName) throws IOException {
        BluetoothConverterManager.renameConverter(address, newName);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BluetoothConverter && Objects.equals(address, ((BluetoothConverter) o).address);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(address);
    }

    @Override
    public String toString() {
        return name + " (" + address + ")";
    }
}
