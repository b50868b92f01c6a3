/*
 * Holds the validators behind the UI profile constraints, along with the helper that turns their
 * findings into violations. Most validators collect (path, message) pairs and pass them to report,
 * which switches off the default message and adds one escaped violation per pair. Some checks only
 * append a ValidationWarning to the mutable list given to the validator, and those checks never
 * fail validation. Validators whose constructors take the profiles, a FileLoader, JavaScript
 * resources or that warning list must be created by a factory that supplies them; SectionValidator
 * and CalibrationValidator take no arguments.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowConfiguration
import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowStepType
import ch.evvarix.nfcapp.model.ui.DalroDorCommissioningConfiguration
import ch.evvarix.nfcapp.model.ui.DalroDorCommissioningWorkflowConfiguration
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction
import ch.evvarix.nfcapp.model.ui.QuataDorConfiguration
import ch.evvarix.nfcapp.model.ui.ResetAndRestartConfiguration
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.SimpleCommissioningWorkflowConfiguration
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.model.ui.ZalveNixContentDefinition
import ch.evvarix.nfcapp.model.ui.ZalveNixTemplate
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.FileLoader
import ch.evvarix.nfcapp.profile.ValidationWarning
import h1.JavascriptResources
import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

/**
 * Replaces the constraint's default message with the given ones (one violation each, at the
 * given property path if any). The texts are taken literally.
 */
internal fun ConstraintValidatorContext.report(messages: List<Pair<String?, String>>): Boolean {
    // With no messages the object is valid and the default violation is left alone.
    if (messages.isEmpty()) return true
    // Without this, the constraint's default message would appear as an extra violation next to
    // the specific ones.
    disableDefaultConstraintViolation()
    for ((path, message) in messages) {
        // Bean Validation interpolates braces and dollar expressions in templates, so names inside
        // messages are escaped to be shown literally.
        val builder = buildConstraintViolationWithTemplate(escapeTemplate(message))
        // With a path, the violation is attached to that sub-property, for example "parameters".
        // With null it is attached to the validated object itself.
        if (path != null) builder.addPropertyNode(path).addConstraintViolation() else builder.addConstraintViolation()
    }
    // Reached only when at least one violation was added.
    return false
}

/**
 * Backslashes are escaped first so the backslashes added afterwards are not doubled; "a{b}"
 * becomes "a\{b\}".
 */
private fun escapeTemplate(message: String): String =
    message.replace("\\", "\\\\").replace("{", "\\{").replace("}", "\\}").replace("$", "\\$")

/** Each referenced parameter name must be unique among the profile's parameters; screens' images must exist. */
class UiProfileValidator(
    private val fileLoader: FileLoader,
    private val warnings: MutableList<ValidationWarning>
) : ConstraintValidator<ValidUiProfile, UiProfile> {
    override fun isValid(value: UiProfile?, context: ConstraintValidatorContext): Boolean {
        if (value == null) return true
        val messages = mutableListOf<Pair<String?, String>>()
        // Parameters without a name are skipped, so several unnamed parameters never count as
        // duplicates.
        val names = value.parameters.mapNotNull { it.name }
        names.groupBy { it }.filter { it.value.size > 1 }.keys.forEach {
            messages.add("parameters" to "parameter '$it' is defined more than once")
        }
        // An empty screen list is a violation, unlike missing images, which are only warnings.
        if (value.screens.isEmpty()) {
            messages.add("screens" to "a UI profile needs at least one screen")
        }
        // Image files can only be looked up relative to the device profile's source, so nothing is
        // checked when there is no source.
        val origin = value.deviceProfile?.source
        if (origin != null) {
            value.screens.mapNotNull { it.image }.filterNot { fileLoader.exists(origin, it) }.forEach {
                // Warnings are labelled with the UI profile's name and do not affect the result.
                warnings.add(ValidationWarning("screen image '$it' not found", value.name))
            }
        }
        return context.report(messages)
    }
}

/** A section shows at least one parameter. */
class SectionValidator : ConstraintValidator<ValidSection, Section> {
    /**
     * Returns a bare boolean, so a failure carries the constraint's default message.
     */
    override fun isValid(value: Section?, context: ConstraintValidatorContext): Boolean =
        value == null || value.parameters.isNotEmpty()
}

/** NUMBER parameters have min <= max; ENUM parameters have values (or a display script); scripts read known names. */
class DisplayParameterValidator(
    private val uiProfile: UiProfile,
    private val javascriptResources: JavascriptResources
) : ConstraintValidator<ValidDisplayParameter, DisplayParameter> {
    override fun isValid(value: DisplayParameter?, context: ConstraintValidatorContext): Boolean {
        if (value == null) return true
        val messages = mutableListOf<Pair<String?, String>>()
        val min = value.minValue
        val max = value.maxValue
        if (min != null && max != null && min > max) {
            messages.add("minValue" to "parameter '${value.name}': minValue $min is greater than maxValue $max")
        }
        // An ENUM without enum values still passes if a getDisplayValue script supplies its
        // display text.
        if (value.displayType == DisplayParameter.DisplayType.ENUM && value.enumValues.isEmpty() && value.getGetDisplayValue() == null) {
            messages.add("enumValues" to "parameter '${value.name}' of type ENUM has no enumValues")
        }
        // The three optional scripts are checked the same way; a missing script counts as having
        // no unknown variables.
        listOf("isVisible" to value.isVisible(), "getDisplayValue" to value.getGetDisplayValue(), "healthStatus" to value.getHealthStatus())
            .forEach { (field, function) ->
                val unknown = function?.let { javascriptResources.unknownVariables(it) } ?: emptySet()
                if (unknown.isNotEmpty()) {
                    // The path is the script's field name, for example "isVisible", and the
                    // unknown names are printed as a set.
                    messages.add(field to "parameter '${value.name}': $field uses unknown variables $unknown")
                }
            }
        return context.report(messages)
    }
}

/** A parameter that starts the calibration dialog is a button. */
class CalibrationValidator : ConstraintValidator<ValidCalibration, DisplayParameter> {
    /**
     * Passes for null, for any action other than START_CALIBRATION_DIALOG, and for a BUTTON with
     * that action.
     */
    override fun isValid(value: DisplayParameter?, context: ConstraintValidatorContext): Boolean =
        value == null || value.buttonAction != DisplayParameter.ButtonAction.START_CALIBRATION_DIALOG ||
            value.displayType == DisplayParameter.DisplayType.BUTTON
}

/** A description file named by a parameter should exist (a warning otherwise). */
class DisplayParameterDescriptionValidator(
    private val fileLoader: FileLoader,
    private val deviceProfile: DeviceProfile,
    private val warnings: MutableList<ValidationWarning>
) : ConstraintValidator<ValidDisplayParameterDescription, String> {
    override fun isValid(value: String?, context: ConstraintValidatorContext): Boolean {
        // A null description is not looked up. The file is resolved relative to the device
        // profile's source.
        if (value != null && !fileLoader.exists(deviceProfile.source, value)) {
            warnings.add(ValidationWarning("description file '$value' not found", deviceProfile.name))
        }
        // Always valid: a missing file only adds a warning named after the device profile.
        return true
    }
}

/** A script compiles. */
class JavascriptValidator(
    private val javascriptResources: JavascriptResources
) : ConstraintValidator<ValidJavascript, JavaScriptFunction> {
    override fun isValid(value: JavaScriptFunction?, context: ConstraintValidatorContext): Boolean {
        // Both a null script and a null compile error return true through the elvis operator.
        val error = value?.let { javascriptResources.compileError(it) } ?: return true
        // The single violation is attached to the annotated field itself and carries the
        // compiler's error text.
        return context.report(listOf(null to "script does not compile: $error"))
    }
}

/** A workflow has steps, and its configuration steps show sections. */
class ConfigurableWorkflowValidator(
    private val deviceProfile: DeviceProfile,
    private val uiProfile: UiProfile
) : ConstraintValidator<ValidConfigurableWorkflowConfiguration, ConfigurableWorkflowConfiguration> {
    override fun isValid(value: ConfigurableWorkflowConfiguration?, context: ConstraintValidatorContext): Boolean {
        if (value == null) return true
        val messages = mutableListOf<Pair<String?, String>>()
        if (value.steps.isEmpty()) {
            messages.add("steps" to "workflow '${value.name}' has no steps")
        }
        // The message numbers steps from 1, so the third step is reported as "configuration step
        // 3".
        value.steps.forEachIndexed { index, step ->
            if (step.type == ConfigurableWorkflowStepType.CONFIGURATION && step.sections.isEmpty()) {
                messages.add("steps" to "workflow '${value.name}': configuration step ${index + 1} has no sections")
            }
        }
        return context.report(messages)
    }
}

/** Workflow ids are unique, and every application names an existing workflow. */
class DalroDorCommissioningConfigurationValidator(
    private val deviceProfile: DeviceProfile
) : ConstraintValidator<ValidDalroDorCommissioningConfiguration, DalroDorCommissioningConfiguration> {
    override fun isValid(value: DalroDorCommissioningConfiguration?, context: ConstraintValidatorContext): Boolean {
        if (value == null) return true
        val messages = mutableListOf<Pair<String?, String>>()
        // Each duplicated id is reported once.
        value.workflows.groupBy { it.id }.filter { it.value.size > 1 }.keys.forEach {
            messages.add("workflows" to "workflow id '$it' is used more than once")
        }
        // Walks the selection tree depth-first, descending into each application's nextSelection
        // after resolving its workflow.
        fun check(selections: List<ch.evvarix.nfcapp.model.ui.DalroDorApplicationSelectionConfiguration>) {
            for (selection in selections) {
                for (application in selection.applications) {
                    try {
                        // The call is made only for its check: an unresolved workflow is expected
                        // to surface as an IllegalStateException. Other exception types propagate
                        // out of isValid.
                        application.workflow(value)
                    } catch (e: IllegalStateException) {
                        // The exception's own message becomes the violation text, with a fixed
                        // fallback when it has none.
                        messages.add("applicationSelection" to (e.message ?: "unknown workflow"))
                    }
                    application.nextSelection?.let { check(it) }
                }
            }
        }
        check(value.applicationSelection)
        return context.report(messages)
    }
}

/** A commissioning workflow has 1 or 2 steps with overrides each, and names only available profiles. */
class DalroDorCommissioningWorkflowConfigurationValidator(
    private val profileReferenceResolver: ProfileReferenceResolver
) : ConstraintValidator<ValidDalroDorCommissioningWorkflowConfiguration, DalroDorCommissioningWorkflowConfiguration> {
    override fun isValid(value: DalroDorCommissioningWorkflowConfiguration?, context: ConstraintValidatorContext): Boolean {
        if (value == null) return true
        val messages = mutableListOf<Pair<String?, String>>()
        // Both properties are read only to trigger their own checks; an IllegalStateException from
        // either becomes a single message.
        try {
            // If stepCount throws, workflowSteps is not read.
            value.stepCount
            value.workflowSteps
        } catch (e: IllegalStateException) {
            messages.add("steps" to "workflow '${value.id}': ${e.message}")
        }
        // Each profile the resolver does not find gets its own message.
        value.compatibleProfiles.filterNot { profileReferenceResolver.exists(it) }.forEach {
            messages.add("compatibleProfiles" to "workflow '${value.id}': no profile for $it")
        }
        return context.report(messages)
    }
}

/** The properties the activation writes before writing exist. */
class QuataDorValidator(
    private val deviceProfile: DeviceProfile,
    private val uiProfile: UiProfile
) : ConstraintValidator<ValidQuataDor, QuataDorConfiguration> {
    override fun isValid(value: QuataDorConfiguration?, context: ConstraintValidatorContext): Boolean {
        if (value == null) return true
        // An empty list, or one in which every name resolves, passes; otherwise there is one
        // violation per unknown name.
        return context.report(
            value.beforeWriteOutputDeviceProperties.filter { deviceProfile.getPropertyByName(it) == null }
                .map { "beforeWriteOutputDeviceProperties" to "unknown device property '$it'" }
        )
    }
}

/** Each parameter of reset and restart writes exactly one property. */
class ResetAndRestartConfigurationValidator(
    private val deviceProfile: DeviceProfile,
    private val uiProfile: UiProfile
) : ConstraintValidator<ValidResetAndRestartConfiguration, ResetAndRestartConfiguration> {
    override fun isValid(value: ResetAndRestartConfiguration?, context: ConstraintValidatorContext): Boolean {
        if (value == null) return true
        // Both parameters are optional, and null ones are skipped. A parameter writing zero or two
        // properties is reported under its own field name.
        return context.report(
            listOf(
                "resetConfigurationParameter" to value.resetConfigurationParameter,
                "restartDeviceParameter" to value.restartDeviceParameter
            ).filter { (_, parameter) -> parameter != null && parameter.outputDeviceProperties.size != 1 }
                .map { (field, parameter) -> field to "parameter '${parameter!!.name}' must write exactly one device property" }
        )
    }
}

/** The property names of simple commissioning exist; its success picture should exist (a warning otherwise). */
class SimpleCommissioningConfigurationValidator(
    private val uiProfile: UiProfile,
    private val deviceProfile: DeviceProfile,
    private val fileLoader: FileLoader,
    private val warnings: MutableList<ValidationWarning>
) : ConstraintValidator<ValidSimpleCommissioningConfiguration, SimpleCommissioningWorkflowConfiguration> {
    override fun isValid(value: SimpleCommissioningWorkflowConfiguration?, context: ConstraintValidatorContext): Boolean {
        if (value == null) return true
        // Set.plus returns a Set, so a name appearing in several groups is checked and reported
        // only once. The two success-message names are included only when they are not empty.
        val names = (value.devicePropertiesEnforcedToBeEqualBetweenSourceAndTarget ?: emptySet()) +
            value.overriddenDeviceProperties +
            listOf(value.successMessageNameDeviceProperty, value.successMessageSerialNumberDeviceProperty).filter { it.isNotEmpty() }
        // A missing success picture only adds a warning and does not affect the result.
        value.successPicture?.let {
            if (!fileLoader.exists(deviceProfile.source, it)) {
                warnings.add(ValidationWarning("success picture '$it' not found", deviceProfile.name))
            }
        }
        // Unknown names are reported against the configuration itself, not a sub-path.
        return context.report(
            names.filter { deviceProfile.getPropertyByName(it) == null }.map { null to "unknown device property '$it'" }
        )
    }
}

/** Report content definition ids are unique. */
class ZalveNixContentDefinitionValidator(
    private val deviceProfile: DeviceProfile,
    private val uiProfile: UiProfile
) : ConstraintValidator<ValidZalveNixContentDefinition, List<*>> {
    override fun isValid(value: List<*>?, context: ConstraintValidatorContext): Boolean {
        // Elements that are not content definitions are ignored, and a null list is valid.
        val ids = value?.filterIsInstance<ZalveNixContentDefinition>()?.map { it.id } ?: return true
        // One violation per duplicated id, attached to the annotated field.
        return context.report(ids.groupBy { it }.filter { it.value.size > 1 }.keys.map { null to "content definition id '$it' is used more than once" })
    }
}

/** Report template ids are unique, and each names a content definition of the profile. */
class ZalveNixTemplateValidator(
    private val deviceProfile: DeviceProfile,
    private val uiProfile: UiProfile
) : ConstraintValidator<ValidZalveNixTemplate, List<*>> {
    override fun isValid(value: List<*>?, context: ConstraintValidatorContext): Boolean {
        val templates = value?.filterIsInstance<ZalveNixTemplate>() ?: return true
        // Null when the UI profile has no report configuration or no content definitions; in that
        // case only duplicate template ids are checked.
        val definitions = uiProfile.zalveNixConfiguration?.contentDefinitions?.map { it.id }?.toSet()
        val messages = mutableListOf<Pair<String?, String>>()
        templates.groupBy { it.id }.filter { it.value.size > 1 }.keys.forEach { messages.add(null to "template id '$it' is used more than once") }
        if (definitions != null) {
            // A template naming "c9" while the profile defines only c1 and c2 yields one message.
            templates.filter { it.contentDefinitionId !in definitions }.forEach {
                messages.add(null to "template '${it.id}' names unknown content definition '${it.contentDefinitionId}'")
            }
        }
        // Duplicate ids and unknown references are all reported in one pass.
        return context.report(messages)
    }
}
