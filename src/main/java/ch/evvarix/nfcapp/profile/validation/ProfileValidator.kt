/*
 * Validates UI and device profiles with Bean Validation and throws a ValidationException that
 * lists every problem found. For a UI profile it first collects duplicate-name messages from the
 * import registry. It then validates the profile with a validator whose constraint validators come
 * from ProfileConstraintValidatorFactory, and fails if either list is non-empty. Warnings gathered
 * along the way are returned only on success. Device profiles use DeviceProfileValidator as the
 * validator factory and get no duplicate check and no warnings.
 */
package ch.evvarix.nfcapp.profile.validation

import android.content.Context
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.model.ui.UiRegistry
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.FileLoader
import ch.evvarix.nfcapp.profile.SpecialPurposeProperties
import ch.evvarix.nfcapp.profile.ValidationException
import ch.evvarix.nfcapp.profile.ValidationWarning
import h1.JavascriptMetadata
import javax.validation.ConstraintViolation
import javax.validation.Validator
import javax.validation.ValidatorFactory

class ProfileValidator(
    private val specialPurposeProperties: SpecialPurposeProperties,
    private val beanValidatorFactory: ValidatorFactory,
    private val androidContext: Context,
    private val javascriptMetadata: JavascriptMetadata,
    private val uiProfileImportRegistry: UiRegistry,
    private val fileLoader: FileLoader,
) {

    private fun createUiProfileValidator(
        deviceProfile: DeviceProfile,
        uiProfile: UiProfile,
        profileReferenceResolver: ProfileReferenceResolver,
        warnings: MutableList<ValidationWarning>,
    ): Validator {
        // usingContext limits the custom factory to this one Validator and leaves the shared
        // beanValidatorFactory unchanged. A new Validator is built on each call so it carries this
        // profile's state.
        return beanValidatorFactory.usingContext()
            .constraintValidatorFactory(
                ProfileConstraintValidatorFactory(
                    deviceProfile, uiProfile, androidContext, javascriptMetadata, fileLoader, profileReferenceResolver, warnings
                )
            )
            .validator
    }

    private fun createDeviceProfileValidator(deviceProfile: DeviceProfile): Validator {
        return beanValidatorFactory.usingContext()
            .constraintValidatorFactory(
                DeviceProfileValidator(deviceProfile, specialPurposeProperties)
            )
            .validator
    }

    private fun buildUiErrorMessage(duplicateViolations: List<String>, constraintViolations: Set<ConstraintViolation<*>>): String {

        fun format(constraintViolations: Set<ConstraintViolation<*>>): List<String> {
            return constraintViolations.map { "\n${it.propertyPath}: ${it.message}" }.toList()
        }

        val errorMessages = format(constraintViolations)
        // Duplicates are joined by single newlines, followed by one newline and then the
        // violations. Each violation starts with its own newline and is joined by another, so
        // violations are separated by blank lines. For example, duplicates [A] and one violation
        // p: m give "A\n\np: m". With no duplicates the message starts with a newline.
        return duplicateViolations.joinToString("\n") + "\n" + errorMessages.joinToString("\n")
    }

    private fun formatViolations(constraintViolations: Set<ConstraintViolation<*>>): String {
        // Uses the same line format as the violation part of buildUiErrorMessage, and the order
        // follows the set's iteration order.
        val violations = constraintViolations.map { "\n${it.propertyPath}: ${it.message}" }.toList()
        return violations.joinToString("\n")
    }


    /**
     * Every entry the registry reports becomes a message, so any entry at all makes
     * validateUiProfile fail. Each category is sorted on its own, and the categories stay in the
     * order strings, parameters, workflows, so the output is repeatable.
     */
    private fun collectDuplicateMessages(): List<String> {
        val stringViolations =
            uiProfileImportRegistry.getStringSources().map { (stringName, sources) -> "Duplicate string '$stringName' found in: $sources" }
        val parameterViolations =
            uiProfileImportRegistry.getParameterSources().map { (parameterName, sources) -> "Duplicate parameter '$parameterName' found in: $sources" }
        val workflowViolations =
            uiProfileImportRegistry.getWorkflowSources().map { (workflowName, sources) -> "Duplicate configuredWorkflow '$workflowName' found in: $sources" }


        val allViolationMessages: MutableList<String> = mutableListOf()
        allViolationMessages.addAll(stringViolations.sorted())
        allViolationMessages.addAll(parameterViolations.sorted())
        allViolationMessages.addAll(workflowViolations.sorted())
        return allViolationMessages
    }

    @Throws(ValidationException::class)
    fun validateUiProfile(
        profileName: String?,
        profile: UiProfile,
        deviceProfile: DeviceProfile,
        profileReferenceResolver: ProfileReferenceResolver,
    ): List<ValidationWarning> {
        val validationWarnings: MutableList<ValidationWarning> = mutableListOf()
        // Depends only on what the registry already holds, not on the profile argument.
        val duplicateViolations = collectDuplicateMessages()
        // validationWarnings reaches the validators through the factory, which is how warnings end
        // up in the returned list.
        val constraintViolations = createUiProfileValidator(deviceProfile, profile, profileReferenceResolver, validationWarnings).validate(profile)
        // Warnings collected so far are dropped when this throws. A null profileName shows up as
        // null in the message.
        if (constraintViolations.isNotEmpty() || duplicateViolations.isNotEmpty()) {
            throw ValidationException("Validation of UI profile '$profileName' failed:\n${buildUiErrorMessage(duplicateViolations, constraintViolations)}")
        }
        return validationWarnings
    }

    @Throws(ValidationException::class)
    fun validateDeviceProfile(deviceProfile: DeviceProfile) {
        // Unlike the UI path there is no duplicate check here, so only constraint violations can
        // fail it.
        val violations = createDeviceProfileValidator(deviceProfile).validate(deviceProfile)
        if (violations.isNotEmpty()) {
            throw ValidationException("Validation of Device profile '${deviceProfile.name}' failed:\n${formatViolations(violations)}")
        }
    }

}
