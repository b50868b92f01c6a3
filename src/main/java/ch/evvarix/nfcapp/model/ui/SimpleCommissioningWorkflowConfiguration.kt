package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.validation.ValidSimpleCommissioningConfiguration
import androidx.annotation.Keep

/**
 * Configuration of the simple commissioning workflow.
 */
@Keep
@ValidSimpleCommissioningConfiguration
data class SimpleCommissioningWorkflowConfiguration(

        /**
         * Ordered groups of parameters to display. May be `null`.
         */
        val displayParameterGroups: List<List<DisplayParameter>>? = null,

        /**
         * Set of device properties that are enforced to be equal between source and target.
         * May be `null`.
         */
        val devicePropertiesEnforcedToBeEqualBetweenSourceAndTarget: Set<String>? = null,

        /**
         * Name of picture to be shown on the success screen.
         */
        val successPicture: String? = null,

        /**
         * Identifier (nameId) of device property whose value is shown as name on the success screen.
         */
        val successMessageNameDeviceProperty: String = "",

        /**
         * Identifier (nameId) of device property whose value is shown as serial number on the success screen.
         */
        val successMessageSerialNumberDeviceProperty: String = "",

        /**
         * Display parameters to exclude.
         */
        val excludeDisplayParameters: Set<DisplayParameter> = emptySet(),

        /**
         * Identifiers (nameId) of the device properties to override.
         */
        val overriddenDeviceProperties: Set<String> = emptySet()
)
