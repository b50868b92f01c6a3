/*
 * Checks DeviceProfileFactory against an external profile folder that holds one invalid file. The
 * test writes the XML into a TemporaryFolder and builds the factory with createProfileFactory
 * pointed at that folder. getProfile for that header and data version must throw a
 * ConfigurationException naming the file and the failing property. The failure must also appear in
 * getValidationErrors, a built-in profile must still load, and the broken file must be missing
 * from listProfiles.
 */
package ch.evvarix.nfcapp.profile

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A device profile file that fails validation is refused, and asking for its device gives the
 * validation message.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileValidationTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun profileFailingValidationIsRefusedWithItsMessage() {
        // An external profile for DHV 4 DDV 0x3E00FF whose serial number property is 5 bytes long.
        folder.newFile("PROFILE_DDV_04_3E00FF.xml").writeText(
            """
            <deviceProfile title="Broken" headerVersion="4" dataVersion="0x3E00FF">
                <dataProfile id="eEI7aj38" version="0.1" main="true"/>
                <property name="DeviceMpSerialNumber" datapoint="1" type="SERIAL" baseType="RAW"
                          address="0x0010" size="5" memory="EEPROM" access="READ"/>
                <property name="DeviceType" datapoint="2" type="INTEGER" address="0x0020" size="1" default="1"/>
                <property name="SetDeviceInstallationLocation" datapoint="5" type="STRING" baseType="TEXT"
                          address="0x0030" size="16" access="READ_WRITE" default=""/>
            </deviceProfile>
            """.trimIndent()
        )
        // Passing the folder's Uri switches external profiles on for this factory.
        val factory = createProfileFactory(RuntimeEnvironment.getApplication(), Uri.fromFile(folder.root))

        try {
            // Header version 4 and data version 0x3E00FF, as in the file name and in the file's
            // headerVersion and dataVersion attributes.
            factory.getProfile(4, 0x3E00FF)
            fail("the invalid profile was accepted")
        } catch (e: ConfigurationException) {
            assertEquals(
                "Validation of Device profile 'PROFILE_DDV_04_3E00FF.xml' failed:\n\n" +
                    "properties: property 'DeviceMpSerialNumber': size 5 does not fit type SERIAL",
                e.message
            )
        }
        // Only the broken file is recorded, keyed by its file name.
        assertEquals(setOf("PROFILE_DDV_04_3E00FF.xml"), factory.getValidationErrors().keys)
        // The built-in profiles passed the same validation.
        assertEquals("PROFILE_DDV_04_3E0022.xml", factory.getProfile(4, 0x3E0022).name)
        // A refused profile is left out of the listing entirely.
        assertTrue(factory.listProfiles().none { it.name == "PROFILE_DDV_04_3E00FF.xml" })
    }
}
