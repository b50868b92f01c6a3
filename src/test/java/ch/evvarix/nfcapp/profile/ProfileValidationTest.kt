package ch.evvarix.nfcapp.profile

import android.content.Context
import android.net.Uri
import ch.ergon.android.util.saf.SafTools
import ch.evvarix.nfcapp.model.ui.UiRegistry
import ch.evvarix.nfcapp.model.ui.UnitStrings
import ch.evvarix.nfcapp.profile.validation.ProfileValidator
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper
import h1.JavascriptMetadata
import org.hibernate.validator.messageinterpolation.ParameterMessageInterpolator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import javax.validation.Validation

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
        val factory = createFactory(Uri.fromFile(folder.root))

        try {
            factory.getProfile(4, 0x3E00FF)
            fail("the invalid profile was accepted")
        } catch (e: ConfigurationException) {
            assertEquals(
                "Validation of Device profile 'PROFILE_DDV_04_3E00FF.xml' failed:\n\n" +
                    "properties: property 'DeviceMpSerialNumber': size 5 does not fit type SERIAL",
                e.message
            )
        }
        assertEquals(setOf("PROFILE_DDV_04_3E00FF.xml"), factory.getValidationErrors().keys)
        // The built-in profiles passed the same validation.
        assertEquals("PROFILE_DDV_04_3E0022.xml", factory.getProfile(4, 0x3E0022).name)
        assertTrue(factory.listProfiles().none { it.name == "PROFILE_DDV_04_3E00FF.xml" })
    }

    /** The factory as the app's component builds it, with external profiles in the given folder. */
    private fun createFactory(externalFolder: Uri): DeviceProfileFactory {
        val context: Context = RuntimeEnvironment.getApplication()
        val fileReader = object : ProfileFileReader {
            override val directoryUri: Uri? = externalFolder
            override val isExternalProfilesEnabled: Boolean = true
        }
        val safTools = SafTools(context)
        val loader = FileLoader(context, safTools, fileReader)
        val repository = ProfileRepository(loader)
        val registry = UiRegistry(UnitStrings(context))
        val validatorFactory = Validation.byDefaultProvider().configure()
            .messageInterpolator(ParameterMessageInterpolator())
            .buildValidatorFactory()
        val validator = ProfileValidator(SpecialPurposeProperties(), validatorFactory, context, JavascriptMetadata(), registry, loader)
        return DeviceProfileFactoryProvider.newFactory(
            context,
            UiProfileReader(YAMLMapper(), loader, repository, registry),
            validator,
            ErrorCodes(ProfileRegistry { IntegratedProfilesImpl.profileDescriptors }),
            fileReader,
            ProfileFilter.bySettings(fileReader),
            IntegratedProfilesImpl,
            safTools,
            ProfileBuilder(),
            loader,
            repository
        )
    }
}
