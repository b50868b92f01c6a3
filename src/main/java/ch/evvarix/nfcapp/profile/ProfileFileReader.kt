package ch.evvarix.nfcapp.profile

import android.net.Uri

/**
 * Where external (user supplied) profile files are, and whether they are used.
 */
interface ProfileFileReader {
    /** The folder the user granted for external profiles, or null. */
    val directoryUri: Uri?

    val isExternalProfilesEnabled: Boolean
}
