/*
 * Builds a DeviceProfileFactory for tests by passing hand-made parts to
 * DeviceProfileFactoryProvider.newFactory. One FileLoader and one ProfileRepository are shared by
 * the UI reader, the validator and the factory. A single ProfileFileReader both names the folder
 * and enables external profiles exactly when a folder is given.
 */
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
import javax.validation.Validation

/**
 * The device profile factory as the app's component builds it: built-in profiles, plus the external
 * profiles of [externalFolder] when one is given.
 */
fun createProfileFactory(context: Context, externalFolder: Uri? = null): DeviceProfileFactory {
    // Both answers come from externalFolder alone: with null there is no directory and external
    // profiles are off.
    val fileReader = object : ProfileFileReader {
        override val directoryUri: Uri? = externalFolder
        override val isExternalProfilesEnabled: Boolean = externalFolder != null
    }
    val safTools = SafTools(context)
    val loader = FileLoader(context, safTools, fileReader)
    val repository = ProfileRepository(loader)
    val registry = UiRegistry(UnitStrings(context))
    // Bean Validation set up with ParameterMessageInterpolator, which needs no expression language
    // implementation on the classpath.
    val validatorFactory = Validation.byDefaultProvider().configure()
        .messageInterpolator(ParameterMessageInterpolator())
        .buildValidatorFactory()
    val validator = ProfileValidator(SpecialPurposeProperties(), validatorFactory, context, JavascriptMetadata(), registry, loader)
    // The loader and repository passed here are the same instances the UI reader and validator
    // use, so all of them work on the same files.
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
