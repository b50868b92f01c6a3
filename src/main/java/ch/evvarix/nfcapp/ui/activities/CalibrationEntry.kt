package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import configuration.DeviceConfiguration2

/**
 * Opens the calibration of the device shown. Its result ("updatedConfig") comes back to the
 * opening screen's onActivityResult under [REQUEST_CODE], which hands it to [ConfigResultHandler].
 */
class CalibrationEntry {

    fun openCalibrationDialog(
        activity: Activity,
        originalConfiguration: DeviceConfiguration2,
        editedConfiguration: DeviceConfiguration2,
    ) {
        val intent = CalibrationActivity.createIntent(activity, originalConfiguration, editedConfiguration)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    companion object {
        /** The request whose result ConfigResultHandler applies. */
        const val REQUEST_CODE = 12
    }
}
