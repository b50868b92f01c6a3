/*
 * Static helpers that hand an NfcConverterActivity its notice, vibration, profile, Bluetooth and
 * firmware update collaborators. Most are written straight into fields. The cloud status banner,
 * profile factory and vibration task go through setters, so any logic in those setters runs during
 * injection.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.os.Vibrator;

import app.device.session.VibrationTask;

import ch.evvarix.nfcapp.profile.DeviceProfileFactory;

import notice.UserNotice;

import bluetooth.BluetoothConverterConnectionHandler;
import bluetooth.BluetoothConverterManager;
import bluetooth.BluetoothSettingsHelper;

import dagger.MembersInjector;

public abstract class DeviceActivityInjector implements MembersInjector<NfcConverterActivity> {
  public static void injectUserNotice(NfcConverterActivity instance, UserNotice userNotice) {
    instance.userNotice = userNotice;
  }

  public static void injectCloudStateUiHandler(NfcConverterActivity instance,
      CloudStatusBanner cloudStateUiHandler) {
    // Goes through a setter rather than the field, unlike the notice, vibrator and Bluetooth
    // members.
    instance.setCloudStateUiHandler(cloudStateUiHandler);
  }

  public static void injectVibrator(NfcConverterActivity instance, Vibrator vibrator) {
    instance.vibrator = vibrator;
  }

  public static void injectDeviceProfileFactory(NfcConverterActivity instance,
      DeviceProfileFactory deviceProfileFactory) {
    instance.setDeviceProfileFactory(deviceProfileFactory);
  }

  public static void injectVibrateCommand(NfcConverterActivity instance,
      VibrationTask vibrateCommand) {
    instance.setVibrateCommand(vibrateCommand);
  }

  public static void injectBluetoothConnectionHandler(NfcConverterActivity instance,
      BluetoothConverterConnectionHandler bluetoothConverterConnectionHandler) {
    // Each Bluetooth helper is stored in its own field; nothing here links the connection handler,
    // settings helper and manager to one another.
    instance.bluetoothConverterConnectionHandler = bluetoothConverterConnectionHandler;
  }

  public static void injectBluetoothSettingsHelper(NfcConverterActivity instance,
      BluetoothSettingsHelper bluetoothSettingsHelper) {
    instance.bluetoothSettingsHelper = bluetoothSettingsHelper;
  }

  public static void injectBluetoothConverterManager(NfcConverterActivity instance,
      BluetoothConverterManager bluetoothConverterManager) {
    instance.bluetoothConverterManager = bluetoothConverterManager;
  }

  public static void injectBluetoothConverterUpdateUi(NfcConverterActivity instance,
      FirmwareUpdateController bluetoothConverterUpdateUi) {
    // A FirmwareUpdateController lands in the field named bluetoothConverterUpdateUi, so search
    // for that name when tracing its use.
    instance.bluetoothConverterUpdateUi = bluetoothConverterUpdateUi;
  }
}
