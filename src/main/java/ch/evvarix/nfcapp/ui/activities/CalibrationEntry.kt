package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.content.Intent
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
        // The keys CalibrationActivity reads (see its createIntent).
        val intent = Intent()
            .setClassName(activity.applicationContext, ACTIVITY)
            .putExtra("origConfig", originalConfiguration.toBundleString())
            .putExtra("editedConfig", editedConfiguration.toBundleString())
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    companion object {
        private const val ACTIVITY = "ch.evvarix.nfcapp.ui.activities.CalibrationActivity"

        /** The request whose result ConfigResultHandler applies. */
        const val REQUEST_CODE = 12
    }
}
