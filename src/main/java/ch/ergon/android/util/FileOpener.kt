package ch.ergon.android.util

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.FileProvider
import java.io.File

/**
 * Opens one of the app's files in another app, handed over as a content URI of the app's file
 * provider (authority "<package>.fileprovider") with read permission.
 */
object FileOpener {
    /**
     * Starts the viewing app through [launcher]; [onNoViewer] runs instead when no app can show
     * the file.
     */
    fun openFile(
        activity: Activity,
        file: File,
        launcher: ActivityResultLauncher<Intent>,
        mimeType: String = "application/pdf",
        onNoViewer: () -> Unit,
    ) {
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (intent.resolveActivity(activity.packageManager) == null) {
            onNoViewer()
        } else {
            launcher.launch(intent)
        }
    }
}
