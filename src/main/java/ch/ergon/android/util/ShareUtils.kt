package ch.ergon.android.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Shares files with other apps (mail, messengers, drives) through the system's share sheet, and
 * packs several files into one zip. Shared files must lie in the app's cache or files folder; they
 * are handed out as content URIs of the app's file provider (authority "<package>.fileprovider"),
 * readable by the receiving app.
 */
object ShareUtils {

    /**
     * Opens the share sheet for [file], with [subject] and [text] as the message's subject and
     * body.
     */
    @JvmStatic
    fun share(context: Context, file: File, subject: String, text: String) {
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = mimeType(file.name)
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, text)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val chooser = Intent.createChooser(send, subject)
        if (context !is Activity) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooser)
    }

    /** Saves [bitmap] as "<name>.png" in the cache folder and shares it. */
    @JvmStatic
    fun shareBitmap(context: Context, bitmap: Bitmap, name: String) {
        val file = File(context.cacheDir, "$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        share(context, file, name, "")
    }

    /**
     * Writes one zip to [out] holding each (name, content) pair as an entry; every input stream
     * and [out] are closed afterwards.
     */
    @JvmStatic
    fun zip(entries: List<Pair<String, InputStream>>, out: OutputStream) {
        ZipOutputStream(out).use { zip ->
            for ((name, input) in entries) {
                input.use {
                    zip.putNextEntry(ZipEntry(name))
                    it.copyTo(zip)
                    zip.closeEntry()
                }
            }
        }
    }

    private fun mimeType(fileName: String): String = when {
        fileName.endsWith(".zip") -> "application/zip"
        fileName.endsWith(".png") -> "image/png"
        fileName.endsWith(".log") || fileName.endsWith(".txt") -> "text/plain"
        else -> "application/octet-stream"
    }
}
