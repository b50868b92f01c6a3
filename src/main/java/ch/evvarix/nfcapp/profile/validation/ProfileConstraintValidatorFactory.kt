/*
 * Supplies Bean Validation with the constraint validators for a UI profile check, building each
 * listed validator with the profile data it needs. Every matching getInstance call passes the
 * relevant constructor values to a new validator, and any other class goes to Hibernate
 * Validator's own factory. The warnings list belongs to the caller, so warnings the validators
 * record can be read by the caller once validation ends.
 */
package ch.evvarix.nfcapp.profile.validation

import android.content.Context
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.FileLoader
import ch.evvarix.nfcapp.profile.ValidationWarning
import h1.JavascriptMetadata
import h1.JavascriptResources
import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorFactory
import org.hibernate.validator.internal.engine.constraintvalidation.ConstraintValidatorFactoryImpl

class ProfileConstraintValidatorFactory(
    private val deviceProfile: DeviceProfile,
    private val uiProfile: UiProfile,
    androidContext: Context,
    javascriptMetadata: JavascriptMetadata,
    private val fileLoader: FileLoader,
    private val profileReferenceResolver: ProfileReferenceResolver,
    private val warnings : MutableList<ValidationWarning>
) : ConstraintValidatorFactory {

    private val defaultValidatorFactory = ConstraintValidatorFactoryImpl()
    /**
     * Built once per factory, so the DisplayParameterValidator and JavascriptValidator instances
     * from one factory share it.
     */
    private val javascriptResources = JavascriptResources(androidContext.resources, javascriptMetadata, deviceProfile)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ConstraintValidator<*, *>> getInstance(key: Class<T>): T {
        // Keys are matched by exact Class equality, so a subclass of a listed validator falls to
        // the default branch. Each call builds a new instance and none is cached. The unchecked
        // cast holds because each branch constructs the class it matched.
        return when (key) {
            DisplayParameterValidator::class.java -> DisplayParameterValidator(uiProfile, javascriptResources) as T
            UiProfileValidator::class.java -> UiProfileValidator(fileLoader, warnings) as T
            SectionValidator::class.java -> SectionValidator() as T
            CalibrationValidator::class.java -> CalibrationValidator() as T
            QuataDorValidator::class.java -> QuataDorValidator(deviceProfile, uiProfile) as T
            ZalveNixTemplateValidator::class.java -> ZalveNixTemplateValidator(deviceProfile, uiProfile) as T
            ZalveNixContentDefinitionValidator::class.java -> ZalveNixContentDefinitionValidator(deviceProfile, uiProfile) as T
            DisplayParameterDescriptionValidator::class.java -> DisplayParameterDescriptionValidator(fileLoader, deviceProfile, warnings) as T
            ResetAndRestartConfigurationValidator::class.java -> ResetAndRestartConfigurationValidator(deviceProfile, uiProfile) as T
            ConfigurableWorkflowValidator::class.java -> ConfigurableWorkflowValidator(deviceProfile, uiProfile) as T
            JavascriptValidator::class.java -> JavascriptValidator(javascriptResources) as T
            SimpleCommissioningConfigurationValidator::class.java -> SimpleCommissioningConfigurationValidator(uiProfile, deviceProfile, fileLoader, warnings) as T
            DalroDorCommissioningConfigurationValidator::class.java -> DalroDorCommissioningConfigurationValidator(deviceProfile) as T
            DalroDorCommissioningWorkflowConfigurationValidator::class.java -> DalroDorCommissioningWorkflowConfigurationValidator(profileReferenceResolver) as T
            else -> defaultValidatorFactory.getInstance(key)
        }
    }

    /**
     * Instances are not tracked after creation, so there is nothing to undo here.
     */
    override fun releaseInstance(instance: ConstraintValidator<*, *>?) {
    }
}
