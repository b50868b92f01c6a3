package ch.ergon.android.util.saf

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

/**
 * Reads files below a folder the user granted through the Storage Access Framework (a tree Uri),
 * addressed by slash-separated paths relative to that folder. A file:// Uri is read as a plain
 * folder.
 */
class SafTools(private val context: Context) {

    /** The folder (or document) the Uri names, or null if it cannot be had. */
    fun fromUri(uri: Uri): DocumentFile? = try {
        if (uri.scheme == "file") DocumentFile.fromFile(File(uri.path!!)) else DocumentFile.fromTreeUri(context, uri)
    } catch (e: RuntimeException) {
        null
    }

    /**
     * The document at the path below the folder.
     *
     * @throws FileNotFoundException if a part of the path does not exist
     */
    fun getFile(folder: DocumentFile, path: String): DocumentFile {
        var current = folder
        for (part in path.split('/').filter { it.isNotEmpty() }) {
            current = current.findFile(part) ?: throw FileNotFoundException("$path not found in ${folder.uri}")
        }
        return current
    }

    /** The names of the entries of the folder at the path below the folder ("" for the folder itself). */
    fun listFiles(folder: DocumentFile, path: String): List<String> =
        getFile(folder, path).listFiles().mapNotNull { it.name }

    fun exists(folder: DocumentFile, path: String): Boolean = try {
        getFile(folder, path)
        true
    } catch (e: FileNotFoundException) {
        false
    }

    /**
     * Opens the file at the path below the folder the Uri names.
     *
     * @throws FileNotFoundException if it does not exist
     */
    fun openInputStream(folderUri: Uri, path: String): InputStream {
        val folder = fromUri(folderUri) ?: throw FileNotFoundException("folder $folderUri not accessible")
        val file = getFile(folder, path)
        return context.contentResolver.openInputStream(file.uri) ?: throw FileNotFoundException("cannot open ${file.uri}")
    }
}
