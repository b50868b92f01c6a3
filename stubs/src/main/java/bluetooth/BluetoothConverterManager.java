// Stand-in for the app's Bluetooth NFC converter manager (bluetooth.BluetoothConverterManager, the BLE
// link to the ZIP-BT-NFC converter): discovery finds one converter; connecting to it starts a
// converter session; the device placed on the converter (placeDevice) is reached through
// openTransport, which passes every ISO 15693 frame to that same device stand-in.
package bluetooth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.device.config.DeviceConnection;
import nfc.NfcTag;
import nfc.NfcTransport;
import standin.device.DeviceStandIn;

public class BluetoothConverterManager {

    static final int BATTERY_LEVEL = 100;
    static final String ADDRESS = "00:11:22:33:44:55";
    private static volatile String converterName = "ZIP-BT-NFC 0001";
    private static volatile DeviceStandIn placedDevice;

    /** The version facts a connected converter reports. */
    public static final class Peripheral {
        private final Metadata metadata = new Metadata();

        public Metadata getMetadata() {
            return metadata;
        }
    }

    public static final class Metadata {
        public String getFwVersion() {
            return "1.4.0";
        }

        public String getBleAppVersion() {
            return "2.1.0";
        }

        public String getBleStackVersion() {
            return "5.0";
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ConnectionListener> discoveryListeners = new CopyOnWriteArrayList<>();
    private final List<ConverterListener> stateListeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected;
    private volatile boolean poweredOn;
    private volatile boolean discovering;
    private volatile Object owner;
    private volatile converter.ConverterListener sessionListener;
    private volatile NfcTransport openTransport;

    /**
     * Puts a device on the converter (null takes it away); while the converter is connected its
     * owner and state listeners hear of the new connection (or of its loss).
     */
    public void placeDevice(DeviceStandIn device) {
        DeviceStandIn previous = placedDevice;
        placedDevice = device;
        if (!connected) {
            return;
        }
        List<ConverterListener> listeners = new ArrayList<>(stateListeners);
        if (owner instanceof ConverterListener && !listeners.contains(owner)) {
            listeners.add((ConverterListener) owner);
        }
        if (previous != null) {
            DeviceConnection lost = connectionTo(previous);
            for (ConverterListener listener : listeners) {
                listener.onConverterDisconnected(lost);
            }
        }
        if (device != null) {
            DeviceConnection placed = connectionTo(device);
            for (ConverterListener listener : listeners) {
                listener.onConnectionStateChanged(placed);
            }
        }
    }

    private static DeviceConnection connectionTo(DeviceStandIn device) {
        final NfcTag tag = new NfcTag(device.getUid(), null);
        return new DeviceConnection() {
            @Override
            public NfcTag getTag() {
                return tag;
            }

            @Override
            public boolean isConverter() {
                return true;
            }
        };
    }

    static void renameConverter(String address, String name) throws IOException {
        if (!ADDRESS.equals(address)) {
            throw new IOException("Converter " + address + " is not in reach");
        }
        converterName = name;
    }

    private static BluetoothConverter theConverter() {
        return new BluetoothConverter(converterName, ADDRESS);
    }

    public void addDiscoveryListener(ConnectionListener listener) {
        if (!discoveryListeners.contains(listener)) {
            discoveryListeners.add(listener);
        }
    }

    public void addStateListener(ConverterListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    /** Looks for converters; the listeners hear of the one in reach. */
    public void startDiscovery(Activity activity, boolean clearPrevious) {
        discovering = true;
        mainHandler.post(() -> {
            if (discovering) {
                List<BluetoothConverter> found = Collections.singletonList(theConverter());
                for (ConnectionListener listener : discoveryListeners) {
                    listener.onConvertersDiscovered(found);
                }
            }
        });
    }

    public void stopDiscovery() {
        discovering = false;
    }

    /** Connects to the converter and starts a session; the listener becomes the owner. */
    public void connect(ConverterListener listener, boolean triggerStateUpdate) {
        owner = listener;
        connected = true;
        poweredOn = true;
        if (listener != null) {
            listener.onConverterStarted();
        }
    }

    public void disconnect() {
        boolean wasConnected = connected;
        stopOperation();
        connected = false;
        if (wasConnected) {
            for (ConverterListener listener : stateListeners) {
                listener.converterDisconnected();
            }
        }
    }

    public void disconnectAll() {
        disconnect();
    }

    /** Drops the connection; the next connect starts afresh. */
    public void resetConnection() {
        disconnect();
        owner = null;
    }

    /** Ends the exchange with the device on the converter. */
    public void stopOperation() {
        NfcTransport transport = openTransport;
        openTransport = null;
        if (transport != null) {
            transport.close();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnected(BluetoothConverter converter) {
        return connected && theConverter().equals(converter);
    }

    /** Whether a converter session is running. */
    public boolean isBusy() {
        return connected;
    }

    /** Whether the connected converter is switched on (not in power saving). */
    public boolean isPoweredOn() {
        return connected && poweredOn;
    }

    /** The connected converter goes into power saving (its idle timer ran out); its owner hears of it. */
    public void powerDown() {
        if (connected && poweredOn) {
            poweredOn = false;
            if (owner instanceof ConverterListener) {
                ((ConverterListener) owner).onConverterPowerDown();
            }
        }
    }

    public Object getOwner() {
        return owner;
    }

    /** Starts a converter session for the settings screen. */
    public void start(converter.ConverterListener listener, boolean connectNow) {
        sessionListener = listener;
        if (connectNow) {
            connected = true;
            poweredOn = true;
            listener.onConverterConnected();
        }
    }

    public void stop() {
        converter.ConverterListener listener = sessionListener;
        sessionListener = null;
        disconnect();
        if (listener != null) {
            listener.onConverterDisconnected();
        }
    }

    /** The connected converter's BLE unit, or null while none is connected. */
    public Peripheral getPeripheral() {
        return connected ? new Peripheral() : null;
    }

    /**
     * Opens the device on the converter for ISO 15693 exchanges, or returns null if the converter is
     * not connected or holds no device.
     */
    public NfcTransport openTransport() {
        final DeviceStandIn device = placedDevice;
        if (!connected || device == null) {
            return null;
        }
        final NfcTag tag = new NfcTag(device.getUid(), null);
        NfcTransport transport = new NfcTransport() {
            private volatile boolean open = true;

            @Override
            public NfcTag getTag() {
                return tag;
            }

            @Override
            public byte[] transceive(byte[] frame) throws IOException {
                if (!open || !connected || placedDevice != device) {
                    throw new IOException("Device left the converter");
                }
                return device.transceive(frame);
            }

            @Override
            public void close() {
                open = false;
            }
        };
        openTransport = transport;
        return transport;
    }
}
