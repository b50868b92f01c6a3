/*
 * Declares the Bean Validation constraints that the profile model classes and fields carry,
 * together with the lookup that one validator uses to check profile references. CLASS-targeted
 * constraints check a whole object, and FIELD-targeted ones check a single field's value. Every
 * constraint has the message, groups and payload attributes that Bean Validation requires. The
 * default message is only shown when a validator returns false without reporting its own messages,
 * because the report helper in Validators.kt switches the default off.
 */
package ch.evvarix.nfcapp.profile.validation

import javax.validation.Constraint
import javax.validation.Payload
import kotlin.reflect.KClass

// The constraints of device and UI profiles. Each names its validator; the validators that need
// the profiles being checked are made by ProfileConstraintValidatorFactory (UI profile) or
// DeviceProfileValidator (device profile).

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@Constraint(validatedBy = [DeviceProfileConstraintValidator::class])
annotation class ValidDeviceProfile(
    val message: String = "invalid device profile",
    val groups: Array<KClass<*>> = [],
    val payload: Array<KClass<out Payload>> = []
)

/**
 * Its validator fails only through report, so this default text is always replaced by the specific
 * messages. Missing screen images become warnings and never violations.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@Constraint(validatedBy = [UiProfileValidator::class])
annotation class ValidUiProfile(
    val message: String = "invalid UI profile",
    val groups: Array<KClass<*>> = [],
    val payload: Array<KClass<out Payload>> = []
)

/**
 * SectionValidator returns a bare boolean, so this default message becomes the text of the
 * violation. That validator has no constructor arguments, so the default Hibernate factory can
 * create it.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@Constraint(validatedBy = [SectionValidator::class])
annotation class ValidSection(
    val message: String = "a section needs at least one parameter",
    val groups: Array<KClass<*>> = [],
    val payload: Array<KClass<out Payload>> = []
)

/**
 * The validator takes the UI profile and the JavaScript resources in its constructor, so it has to
 * come from a factory that holds them. Its own messages replace this default text.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@Constraint(validatedBy = [DisplayParameterValidator::class])
annotation class ValidDisplayParameter(
    val message: String = "invalid display parameter",
    val groups: Array<KClass<*>> = [],
    val payload: Array<KClass<out Payload>> = []
)

/**
 * CalibrationValidator returns a bare boolean, so this text is the message a failing parameter
 * gets.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@Constraint(validatedBy = [CalibrationValidator::class])
annotation class ValidCalibration(
    val message: String = "a calibration parameter must be a button",
    val groups: Array<KClass<*>> = [],
    val payload: Array<KClass<out Payload>> = []
)

/**
 * With FIELD as its only target, Kotlin places this on a property's backing field. Its validator
 * always returns true and only appends warnings, so this constraint never produces a violation.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
@Constraint(validatedBy = [DisplayParameterDescriptionValidator::class])
annotation class ValidDisplayParameterDescription(
    val message: String = "invalid description",
    val groups: Array<KClass<*>> = [],
    val payload: Array<KClass<out Payload>> = []
)

/**
 * Goes on a JavaScriptFunction field. A compile error replaces this text with "script does not
 * compile:" followed by the error.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
@Constraint(validatedBy = [JavascriptValidator::class])
annotation class ValidJavascript(
    val message: String = "invalid JavaScript",
    val groups: Array<KClass<*>> = [],
    val payload: Array<KClass<out Payload>> = []
)

/**
 * Checked on a workflow configuration: it needs at least one step, and each CONFIGURATION step
 * needs at least one section.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@Constraint(validatedBy = [ConfigurableWorkflowValidator::class])
annotation class ValidConfigurableWorkflowConfiguration(
    val message: String = "invalid configurable workflow",
    val groups: Array<KClass<*>> = [],
    val payload: Array<KClass<out Payload>> = []
)

/**
 * Checks that workflow ids are unique and that every application, including those in nested
 * selections, resolves to a workflow.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@Constraint(validatedBy = [DalroDorCommissioningConfigurationValidator::class])
annotation class ValidDalroDorCommissioningConfiguration(
    val message: String = "invalid commissioning configuration",
    val groups: Array<KClass<*>> = [],
    val payload: Array<KClass<out Payload>> = []
)

/**
 * Checks the workflow's step count and steps, and asks ProfileReferenceResolver about each
 * compatible profile.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@Constraint(validatedBy = [DalroDorCommissioningWorkflowConfigurationValidator::class])
annotation class ValidDalroDorCommissioningWorkflowConfiguration(
    val message: String = "invalid commissioning workflow",
    val groups: Array<KClass<*>> = [],
    val payload: Array<KClass<out Payload>> = []
)

/**
 * Fails once for each before-write property name that the device profile lacks.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@Constraint(validatedBy = [QuataDorValidator::class])
annotation class ValidQuataDor(
    val message: String = "invalid activation configuration",
    val groups: Array<KClass<*>> = [],
    val payload: Array<KClass<out Payload>> = []
)

/**
 * Fails once for each reset or restart parameter that writes zero, or more than one, device
 * property.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@Constraint(validatedBy = [ResetAndRestartConfigurationValidator::class])
annotation class ValidResetAndRestartConfiguration(
    val message: String = "invalid reset and restart configuration",
    val groups: Array<KClass<*>> = [],
    val payload: Array<KClass<out Payload>> = []
)

/**
 * Its validator checks a SimpleCommissioningWorkflowConfiguration: property names must exist, and
 * a missing success picture only yields a warning.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@Constraint(validatedBy = [SimpleCommissioningConfigurationValidator::class])
annotation class ValidSimpleCommissioningConfiguration(
    val message: String = "invalid simple commissioning configuration",
    val groups: Array<KClass<*>> = [],
    val payload: Array<KClass<out Payload>> = []
)

/**
 * Goes on a list field. Elements that are not content definitions are ignored, and a null list
 * passes.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
@Constraint(validatedBy = [ZalveNixContentDefinitionValidator::class])
annotation class ValidZalveNixContentDefinition(
    val message: String = "invalid report content definitions",
    val groups: Array<KClass<*>> = [],
    val payload: Array<KClass<out Payload>> = []
)

/**
 * Goes on a list field of templates. Template references are checked only when the UI profile has
 * content definitions.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
@Constraint(validatedBy = [ZalveNixTemplateValidator::class])
annotation class ValidZalveNixTemplate(
    val message: String = "invalid report templates",
    val groups: Array<KClass<*>> = [],
    val payload: Array<KClass<out Payload>> = []
)

/**
 * Tells whether a profile for a header and data version pair is available.
 */
fun interface ProfileReferenceResolver {
    // As a fun interface it can be supplied as a lambda. The commissioning workflow validator
    // calls it once per compatible profile, and false produces one violation for that profile.
    fun exists(version: ch.evvarix.nfcapp.model.ui.DhvDdv): Boolean
}
