package ch.evvarix.nfcapp.profile

import android.content.Context
import ch.ergon.android.util.saf.SafTools
import ch.evvarix.nfcapp.profile.DeviceProfile.ProfileOrigin
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

/**
 * Opens the files of profiles: built-in ones from the app's assets (folder "profiles"), external
 * ones from the folder the user granted (ProfileFileReader.directoryUri).
 */
class FileLoader(
    private val context: Context,
    private val safTools: SafTools,
    private val fileReader: ProfileFileReader
) {

    /**
     * @throws IOException if the file does not exist or cannot be read
     */
    @Throws(IOException::class)
    fun open(origin: ProfileOrigin, path: String): InputStream = when (origin) {
        ProfileOrigin.BUILT_IN -> context.assets.open("$ASSET_FOLDER/$path")
        ProfileOrigin.EXTERNAL_STORAGE -> {
            val folder = fileReader.directoryUri ?: throw FileNotFoundException("no folder for external profiles")
            safTools.openInputStream(folder, path)
        }
    }

    fun exists(origin: ProfileOrigin, path: String): Boolean = try {
        open(origin, path).close()
        true
    } catch (e: IOException) {
        false
    }

    @Throws(IOException::class)
    fun readText(origin: ProfileOrigin, path: String): String = open(origin, path).use { it.readBytes().toString(Charsets.UTF_8) }

    companion object {
        /** The assets folder of the built-in profiles. */
        const val ASSET_FOLDER = "profiles"
    }
}
