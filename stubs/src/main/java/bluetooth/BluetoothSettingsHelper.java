// Stand-in for the app's Bluetooth settings helper (bluetooth.BluetoothSettingsHelper): whether the
// phone's Bluetooth is on, and asking the user to switch it on (Android's enable request).
package bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class BluetoothSettingsHelper {

    static final int REQUEST_ENABLE_BLUETOOTH = 0x4254;

    @SuppressWarnings("deprecation")
    public boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Bluetooth is on, so converters can be discovered. */
    public boolean isReady() {
        return isEnabled();
    }

    /** Asks the user to switch Bluetooth on; onCancel runs when that cannot be asked. */
    public void requestEnable(Activity activity, Runnable onCancel) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            onCancel.run();
            return;
        }
        activity.startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
    }

    /** Asks for Bluetooth to be switched on; whenItCannot runs when that cannot be asked. */
    public void requireReady(Activity activity, Function0<Unit> whenItCannot) {
        requestEnable(activity, whenItCannot::invoke);
    }
}
