// Stand-in for the app's converter connection handler (bluetooth.BluetoothConverterConnectionHandler):
// asks for the Bluetooth permissions the connection needs, then connects the converter manager;
// after the permission answer it connects if they were granted.
package bluetooth;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class BluetoothConverterConnectionHandler {

    static final int REQUEST_PERMISSIONS = 0x4255;
    private static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    private final BluetoothConverterManager manager;

    public BluetoothConverterConnectionHandler(BluetoothConverterManager manager) {
        this.manager = manager;
    }

    private static boolean hasPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void connect(Activity activity) {
        if (hasPermissions(activity)) {
            manager.connect(activity instanceof ConverterListener ? (ConverterListener) activity : null, true);
        } else {
            activity.requestPermissions(PERMISSIONS, REQUEST_PERMISSIONS);
        }
    }

    public void disconnect() {
        manager.disconnect();
    }

    public void onPermissionsResult(Activity activity) {
        if (hasPermissions(activity)) {
            manager.connect(activity instanceof ConverterListener ? (ConverterListener) activity : null, true);
        }
    }
}
