/*
 * Shows a dialog when NFC is missing or switched off. It can add a caller-supplied button that
 * opens other connection settings when Bluetooth is on. The cancel button and cancelling the
 * dialog both finish the activity. Nothing is shown on an emulator or when NFC is already enabled.
 */
package app.device.config

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.nfc.NfcAdapter
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import ch.evvarix.nfcapp.evvarix_devices.R
import ch.ergon.android.util.EmulatorDetection

class NfcCheckDialog(
  private val activity: Activity,
  private val openConnectionSettingsInfo: OpenConnectionSettingsInfo?
) {

  /**
   * Label resource and action for the extra button that opens the connection settings.
   */
  data class OpenConnectionSettingsInfo(
    @StringRes val buttonLabelString: Int,
    val openConnectionSettings: Runnable
  )

  fun showNfcDialog(isBluetoothEnabled: Boolean) {
    if (EmulatorDetection.isEmulator()) return

    val nfcAdapter = NfcAdapter.getDefaultAdapter(activity)
    if (nfcAdapter == null) { // no NFC device
      val b = AlertDialog.Builder(activity).setTitle(R.string.nfccheck_nfc_not_supported_title).setNegativeButton(R.string.nfccheck_nfc_disabled_cancel_buttontext) { _: DialogInterface?, _: Int -> activity.finish() }.setOnCancelListener { activity.finish() }
      // With Bluetooth on but no settings info, the dialog gets no message at all. With settings
      // info, it gets a positive button and the converter-support message. With Bluetooth off, it
      // shows the plain not-supported message.
      if (isBluetoothEnabled) {
        if (openConnectionSettingsInfo != null) {
          b.setPositiveButton(openConnectionSettingsInfo.buttonLabelString) { _, _ -> openConnectionSettingsInfo.openConnectionSettings.run()
          }
          b.setMessage(R.string.nfccheck_nfc_not_supported_message_converter_support)
        }
      } else
        b.setMessage(R.string.nfccheck_nfc_not_supported_message)
      b.show()
    } else if (!nfcAdapter.isEnabled) {
      val b = AlertDialog.Builder(activity)
          .setTitle(R.string.nfccheck_nfc_disabled_title)
          .setMessage(R.string.nfccheck_nfc_disabled_message)
          .setPositiveButton(R.string.nfccheck_nfc_disabled_enable_buttontext) { _, _ -> activity.startActivity(Intent(Settings.ACTION_NFC_SETTINGS)) }
          .setNegativeButton(R.string.nfccheck_nfc_disabled_cancel_buttontext) { _, _ -> activity.finish() }
          .setOnCancelListener { activity.finish() }
      // The settings action goes on the neutral button here, since the positive button already
      // opens the NFC settings.
      if (isBluetoothEnabled && openConnectionSettingsInfo != null) {
        b.setNeutralButton(openConnectionSettingsInfo.buttonLabelString) { _, _ ->
          openConnectionSettingsInfo.openConnectionSettings.run()
        }
      }
      b.show()
    }
  }
}
