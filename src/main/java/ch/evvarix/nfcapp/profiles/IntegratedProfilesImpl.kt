/*
 * Declares the fixed list of device profiles bundled with the app, each tied to an XML file name
 * and one or more data-profile identifiers with versions. Consumers read profileDescriptors
 * through the IntegratedProfiles interface. The list is built once, when the object is first
 * accessed, and is read-only after that.
 */
package ch.evvarix.nfcapp.profiles

import ch.evvarix.nfcapp.model.ui.PoweredOption
import ch.evvarix.nfcapp.profile.DataProfileId
import ch.evvarix.nfcapp.profile.DeviceProfile.ProfileOrigin
import ch.evvarix.nfcapp.profile.IntegratedProfiles
import ch.evvarix.nfcapp.profile.ProfileDescriptor
import androidx.annotation.Keep

@Keep
object IntegratedProfilesImpl : IntegratedProfiles {

    /**
     * In every entry the number after the 4 equals the file name's hex suffix read as a decimal;
     * for example, 3E0022 gives 4063266. Adding an entry means keeping both in step to follow that
     * pattern. Display names may repeat, and the order of the data-profile identifiers differs
     * between entries.
     */
    override val profileDescriptors = listOf(
        ProfileDescriptor("PROFILE_DDV_04_3E0022.xml", ProfileOrigin.BUILT_IN, "VAV AP", 4, 4063266, listOf(DataProfileId("eEI7aj38", "0.1"), DataProfileId("D45EuDN8", "0.2")), PoweredOption.NO, null),
        ProfileDescriptor("PROFILE_DDV_04_3E0023.xml", ProfileOrigin.BUILT_IN, "VAV AP PD", 4, 4063267, listOf(DataProfileId("eEI7aj38", "0.1"), DataProfileId("D45EuDN7", "1.0")), PoweredOption.NO, null),
        ProfileDescriptor("PROFILE_DDV_04_3E0024.xml", ProfileOrigin.BUILT_IN, "VAV AP PD (iZE)", 4, 4063268, listOf(DataProfileId("eEI7aj38", "0.1"), DataProfileId("D45EuDN8", "1.0")), PoweredOption.NO, null),
        ProfileDescriptor("PROFILE_DDV_04_3E0025.xml", ProfileOrigin.BUILT_IN, "VAV AP PD", 4, 4063269, listOf(DataProfileId("D45EuDN7", "1.1"), DataProfileId("eEI7aj38", "0.1")), PoweredOption.NO, null),
        ProfileDescriptor("PROFILE_DDV_04_3E0026.xml", ProfileOrigin.BUILT_IN, "VAV AP PD  with PoE", 4, 4063270, listOf(DataProfileId("default", "0.1"), DataProfileId("D45EuDN7", "1.8"), DataProfileId("eEI7aj38", "0.1")), PoweredOption.NO, null),
        ProfileDescriptor("PROFILE_DDV_04_3E0027.xml", ProfileOrigin.BUILT_IN, "VAV AP PD  with PoE", 4, 4063271, listOf(DataProfileId("default", "0.1"), DataProfileId("eEI7aj38", "0.1"), DataProfileId("D45EuDN7", "1.10")), PoweredOption.NO, null),
        ProfileDescriptor("PROFILE_DDV_04_3E0028.xml", ProfileOrigin.BUILT_IN, "VAV AP PD EU/AP", 4, 4063272, listOf(DataProfileId("D45EuDN7", "1.12")), PoweredOption.NO, null),
        ProfileDescriptor("PROFILE_DDV_04_3E0029.xml", ProfileOrigin.BUILT_IN, "VAV AP PD EU/AP II", 4, 4063273, listOf(DataProfileId("D45EuDN7", "1.12")), PoweredOption.NO, null)
    )

}
