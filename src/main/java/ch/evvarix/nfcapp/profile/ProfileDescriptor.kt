package ch.evvarix.nfcapp.profile

import android.content.Context
import android.net.Uri
import ch.evvarix.nfcapp.model.ui.PoweredOption
import ch.evvarix.nfcapp.profile.DeviceProfile.ProfileOrigin

/**
 * What is known about a device profile before its file is read: file name, origin, title, the
 * device header and data versions it is for (type code = DHV, variant code = DDV), its data
 * profiles, whether the device can be powered, and for external profiles the folder it is in.
 */
data class ProfileDescriptor(
    val name: String,
    val origin: ProfileOrigin,
    val title: String,
    val typeCode: Int,
    val variantCode: Int,
    val dataProfileIds: List<DataProfileId>,
    val poweredOption: PoweredOption,
    val location: Uri?
) {
    /** The file name without ".xml". */
    val id: String
        get() = name.removeSuffix(".xml")

    /** Powered profiles can simulate a device whose setpoint is forced. */
    val supportsSetpointForcing: Boolean
        get() = poweredOption == PoweredOption.POWERED

    /** The title with the type and variant codes in hex, e.g. "VAV AP (04x3E0022)". */
    fun getDisplayName(context: Context): String = String.format("%s (%02Xx%06X)", title, typeCode, variantCode)
}
