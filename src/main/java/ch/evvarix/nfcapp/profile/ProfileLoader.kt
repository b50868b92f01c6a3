/*
 * Turns the folder named by ProfileFileReader into profile descriptors. listExternal checks the
 * switch and the folder, lists its files through SafTools, and has one ProfileBuilder read the
 * descriptor of each file. A file that fails is logged and left out, so one bad file does not hide
 * the others.
 */
package ch.evvarix.nfcapp.profile

import android.content.Context
import ch.ergon.android.util.Logger2
import ch.ergon.android.util.saf.SafTools
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.ui.activities.ShowLogActivity
import java.io.IOException

/**
 * Lists the external profiles: the ".xml" files in the folder the user granted, each described by
 * the root of its file.
 */
class ProfileLoader(
    private val context: Context,
    private val fileReader: ProfileFileReader,
    private val safTools: SafTools
) {

    fun listExternal(): List<ProfileDescriptor> {
        // Each guard here returns an empty list rather than an error: the switch is off, no folder
        // has been granted, or SafTools cannot resolve the folder.
        if (!fileReader.isExternalProfilesEnabled) return emptyList()
        val folderUri = fileReader.directoryUri ?: return emptyList()
        val folder = safTools.fromUri(folderUri) ?: return emptyList()
        val builder = ProfileBuilder()
        return try {
            safTools.listFiles(folder, "").filter { it.endsWith(".xml") }.mapNotNull { fileName ->
                try {
                    // use closes the stream even when readDescriptor throws. All files in this
                    // call share the same builder.
                    safTools.openInputStream(folderUri, fileName).use { builder.readDescriptor(it, fileName, folderUri) }
                } catch (e: ValidationException) {
                    LOG.profileError(e, "Skipping external profile %s", fileName)
                    // The profile error log is offered only when the reader is the app's
                    // preferences, because that call needs an ApplicationPreferences.
                    if (fileReader is ApplicationPreferences) ShowLogActivity.startProfileErrorLogIfEnabled(context, fileReader)
                    null
                } catch (e: IOException) {
                    LOG.profileError(e, "Skipping external profile %s", fileName)
                    if (fileReader is ApplicationPreferences) ShowLogActivity.startProfileErrorLogIfEnabled(context, fileReader)
                    null
                }
            }
        } catch (e: IOException) {
            // This catch handles a failure to list the folder itself, which gives no external
            // profiles at all.
            LOG.error(e, "Cannot list external profiles in %s", folderUri)
            emptyList()
        }
    }

    companion object {
        private val LOG = Logger2.LogTag(ProfileLoader::class.java)
    }
}
