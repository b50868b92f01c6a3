package base;

import android.content.Context;
import android.nfc.NfcAdapter;

import java.util.function.BooleanSupplier;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

/**
 * What a device screen ({@link ProfileStore}) may offer in the app's current state, from the
 * preferences: the debug menu, profile reloading, the converter; and whether the screen is locked.
 */
public class ScreenEnvironment {
    /** The lock reason when neither the phone's NFC nor a converter can reach a device. */
    public static final String LOCK_NO_DEVICE_LINK = "noDeviceLink";

    private final Context context;
    private final ApplicationPreferences preferences;
    private final BooleanSupplier converterConfigured;

    /** converterConfigured: whether a Bluetooth converter is supported and one is stored. */
    public ScreenEnvironment(Context context, ApplicationPreferences preferences, BooleanSupplier converterConfigured) {
        this.context = context;
        this.preferences = preferences;
        this.converterConfigured = converterConfigured;
    }

    public boolean isDebugMenuEnabled() {
        return preferences.isDebugEnabled();
    }

    /** Profiles can be reloaded when external profiles (files the user provides) are enabled. */
    public boolean isProfileReloadEnabled() {
        return preferences.isExternalProfilesEnabled();
    }

    public boolean isConverterSupported() {
        return preferences.isBluetoothConverterSupported();
    }

    /** Whether devices are reached through a configured Bluetooth converter. */
    public boolean isConverterConfigured() {
        return converterConfigured.getAsBoolean();
    }

    /** Why device screens can't be used now, or null when a device can be reached. */
    public String getLockReason() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        boolean nfcOn = adapter != null && adapter.isEnabled();
        return nfcOn || isConverterConfigured() ? null : LOCK_NO_DEVICE_LINK;
    }
}
