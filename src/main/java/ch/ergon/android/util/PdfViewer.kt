package ch.ergon.android.util

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import java.io.File

/**
 * Opens a PDF file in the viewer app the user has.
 */
object PdfViewer {
    /**
     * Starts the viewer through [launcher], so the caller learns when it is closed. [onNoViewer]
     * runs instead when no app can show PDFs.
     */
    fun openPdf(activity: Activity, file: File, launcher: ActivityResultLauncher<Intent>, onNoViewer: () -> Unit) {
        FileOpener.openFile(activity, file, launcher, "application/pdf", onNoViewer)
    }
}
