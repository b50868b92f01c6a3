/*
 * Reconciles the OEM calibration values of a configuration read from a device with those of a
 * cloud configuration, and offers checks on raw cloud parameter lists. resolveOemConfiguration
 * first tests the cloud's OEM status, then which side holds non-zero primary and secondary values.
 * It then either writes the device's three OEM values into the cloud configuration or throws one
 * of three cloud exceptions. Whether cloud values may stand depends on the UI profile's
 * editability of the first two properties and on the release code registry. The passed cloud
 * configuration is changed in place and that same object is returned.
 */
package app.projectsync

import releasecode.ReleaseCodeRegistry
import configuration.DeviceConfiguration2
import dirtyflag.DirtyFlagMode
import ch.evvarix.cloud.sitemodel.model.DeviceConfiguration
import ch.evvarix.nfcapp.cloud.CloudException2
import ch.evvarix.nfcapp.cloud.CloudTimeoutException
import ch.evvarix.nfcapp.cloud.CloudUnavailableException
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.DevicePropertyId
import ch.ergon.android.util.Logger2
import java.math.BigDecimal

class OemSettings(
    private val deviceProfileFactory: DeviceProfileFactory,
    private val releaseCodeRegistry: ReleaseCodeRegistry
) {

    // Decides which OEM settings end up in the cloud configuration.
    fun resolveOemConfiguration(
        deviceConfiguration: DeviceConfiguration2,
        cloudConfiguration: DeviceConfiguration2
    ): DeviceConfiguration2 {
        // Branch order matters: an unset cloud status wins even if the cloud also holds values,
        // and only then are cloud values and then device values considered. For example, with a
        // cloud status of 0 the device values are written regardless of what the cloud holds.
        return when {
            isOemUnset(cloudConfiguration) -> {
                clearOemProperties(cloudConfiguration, deviceConfiguration)
                cloudConfiguration
            }
            // When the cloud holds values, the outcome depends on whether those properties are
            // locked.
            hasOemSettings(cloudConfiguration) -> {
                return resolveCloudConfiguration(cloudConfiguration, deviceConfiguration)
            }
            // Only the device holds values, so they overwrite the cloud's OEM properties.
            hasOemSettings(deviceConfiguration) -> {
                clearOemProperties(cloudConfiguration, deviceConfiguration)
                cloudConfiguration
            }
            else -> {
                // Reached when neither side has non-zero primary and secondary values, so the call
                // fails instead of returning a configuration.
                throw CloudTimeoutException("no OEM settings found")
            }
        }
    }

    private fun resolveCloudConfiguration(
        cloudConfiguration: DeviceConfiguration2,
        deviceConfiguration: DeviceConfiguration2
    ): DeviceConfiguration2 {
        // Locked means the primary or secondary property is editable only with a release code and
        // none is valid, or its UI datapoint is missing.
        val oemAreLocked = isOemLocked(cloudConfiguration)
        val hasCalibrationOnDevice = hasOemSettings(deviceConfiguration)
        return when {
            oemAreLocked -> {
                // When locked, the device must supply values; otherwise the call throws before
                // anything in the cloud configuration is changed.
                if (!hasCalibrationOnDevice) {
                    throw CloudUnavailableException("invalid OEM settings on device and missing release code")
                }
                clearOemProperties(cloudConfiguration, deviceConfiguration)
                cloudConfiguration
            }
            else -> {
                // Unlocked: the device's has-values flag is passed on as the validity flag.
                return validateOemSettings(hasCalibrationOnDevice, cloudConfiguration, deviceConfiguration)
            }
        }
    }

    private fun validateOemSettings(
        isDeviceCalibrationValid: Boolean,
        cloudConfiguration: DeviceConfiguration2,
        deviceConfiguration: DeviceConfiguration2
    ): DeviceConfiguration2 {
        // If the device has no values, the cloud configuration comes back untouched and keeps its
        // OEM values. If both sides hold values, all three must be equal or the call throws. On a
        // match the device values are written back, which changes no value but clears dirty flags
        // through CLEAR_DIRTY_FLAG_IF_SET.
        if (isDeviceCalibrationValid) {
            if (!isOemSettingsMatching(cloudConfiguration, deviceConfiguration)) {
                throw CloudException2("OEM settings set on device and cloud")
            }
            if(isOemSettingsMatching(cloudConfiguration, deviceConfiguration)){
                clearOemProperties(cloudConfiguration, deviceConfiguration)
            }
        }

        return cloudConfiguration
    }

    private fun clearOemProperties(
        cloudConfiguration: DeviceConfiguration2,
        deviceConfiguration: DeviceConfiguration2
    ) {
        // Each call mutates the cloud configuration, one property at a time.
        clearOemProperty(oemPropertyPrimaryId, cloudConfiguration, deviceConfiguration)
        clearOemProperty(oemPropertySecondaryId, cloudConfiguration, deviceConfiguration)
        clearOemProperty(oemPropertyTertiaryId, cloudConfiguration, deviceConfiguration)
    }


    // Takes the device value into the cloud configuration and clears its dirty flag.
    private fun clearOemProperty(
        devicePropertyId: DevicePropertyId,
        cloudConfiguration: DeviceConfiguration2,
        deviceConfiguration: DeviceConfiguration2
    ) {
        // Each id is looked up in its own configuration's profile.
        val cloudProperty = cloudConfiguration.deviceProfile.getPropertyById(devicePropertyId)
        val deviceProperty = deviceConfiguration.deviceProfile.getPropertyById(devicePropertyId)

        // If the cloud profile lacks the id, that property is skipped silently. If it has it, the
        // device profile must define it too, because the device property is asserted non-null and
        // a missing one throws NullPointerException.
        if (cloudProperty != null) {
            cloudConfiguration.setValue(
                cloudProperty,
                deviceConfiguration.getValue(deviceProperty!!),
                DirtyFlagMode.CLEAR_DIRTY_FLAG_IF_SET
            )
        }
    }

    /**
     * Copies in either direction and marks changed properties dirty, so differences become pending
     * changes rather than cleared ones. It returns the target for chaining.
     */
    fun copyOemProperties(
        fromConfiguration: DeviceConfiguration2,
        toConfiguration: DeviceConfiguration2
    ): DeviceConfiguration2 {
        copyOemProperty(oemPropertyPrimaryId, fromConfiguration, toConfiguration)
        copyOemProperty(oemPropertySecondaryId, fromConfiguration, toConfiguration)
        copyOemProperty(oemPropertyTertiaryId, fromConfiguration, toConfiguration)

        return toConfiguration
    }

    private fun copyOemProperty(
        devicePropertyId: DevicePropertyId,
        fromConfiguration: DeviceConfiguration2,
        toConfiguration: DeviceConfiguration2
    ) {
        val toProperty = toConfiguration.deviceProfile.getPropertyById(devicePropertyId)
        val fromProperty = fromConfiguration.deviceProfile.getPropertyById(devicePropertyId)

        // A property missing on either side is logged and skipped, and the remaining properties
        // are still copied.
        if (toProperty != null && fromProperty != null) {
            toConfiguration.setValue(
                toProperty,
                fromConfiguration.getValue(fromProperty),
                DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED
            )
        } else {
            logger.error("DeviceProperty with id %s cloud not be found. Value will not be copied", devicePropertyId)
        }
    }

    /**
     * Both values are read through the property object from the cloud profile, including the read
     * from the device configuration.
     */
    private fun isPropertyEqual(
        cloudConfiguration: DeviceConfiguration2,
        deviceConfiguration: DeviceConfiguration2,
        dataPointId: DevicePropertyId) = cloudConfiguration.getValue(cloudConfiguration.deviceProfile.getPropertyById(dataPointId)) ==
            deviceConfiguration.getValue(cloudConfiguration.deviceProfile.getPropertyById(dataPointId))

    private fun isOemSettingsMatching(cloudConfiguration: DeviceConfiguration2, deviceConfiguration: DeviceConfiguration2): Boolean {
        // Evaluation stops at the first differing property.
        return isPropertyEqual(cloudConfiguration, deviceConfiguration, oemPropertyPrimaryId)
                && isPropertyEqual(cloudConfiguration, deviceConfiguration, oemPropertySecondaryId)
                && isPropertyEqual(cloudConfiguration, deviceConfiguration, oemPropertyTertiaryId)
    }

    // A missing UI datapoint counts as locked.
    private fun isLockedWithoutReleaseCode(
        dataPointId: DevicePropertyId,
        uiProfile: UiProfile,
        hasValidReleaseCode: Boolean
    ): Boolean {
        // The property's name from the device profile is the key into the UI profile.
        val dataPointName = uiProfile.deviceProfile.getPropertyById(dataPointId).name
        val displayParameter = uiProfile.getParameter(dataPointName)

        // A UI profile lacking the datapoint forces the locked path in resolveCloudConfiguration.
        if (displayParameter == null) {
            logger.error("No UI-Datapoint with name $dataPointName defined.")
            return true
        }

        // Any editable mode other than WITH_RELEASE_CODE counts as unlocked, whatever the release
        // code state.
        return displayParameter.editable == DisplayParameter.Editable.WITH_RELEASE_CODE && !hasValidReleaseCode
    }

    private fun isOemLocked(
        cloudParameters: DeviceConfiguration2
    ): Boolean {
        // releaseCodeRequired holds the registry's answer on whether this cloud configuration has
        // a valid release code; true unlocks.
        val releaseCodeRequired = releaseCodeRegistry.hasValidReleaseCode(cloudParameters)
        val uiProfile = deviceProfileFactory.getUiProfile(cloudParameters.deviceProfile)

        // Only the primary and secondary properties are checked, and either one being locked is
        // enough.
        return isLockedWithoutReleaseCode(
            oemPropertyPrimaryId,
            uiProfile,
            releaseCodeRequired
        ) || isLockedWithoutReleaseCode(
            oemPropertySecondaryId,
            uiProfile,
            releaseCodeRequired
        )
    }

    fun hasOemSettings(configuration: DeviceConfiguration2): Boolean {
        // Any exception, such as a missing property or a value that is not a BigDecimal, yields
        // false instead of propagating. Both values must be non-zero: primary 5 with secondary 0
        // gives false.
        return try {
            val primaryValue = configuration.getValue(configuration.deviceProfile.getPropertyById(oemPropertyPrimaryId)) as BigDecimal
            val secondaryValue = configuration.getValue(configuration.deviceProfile.getPropertyById(oemPropertySecondaryId)) as BigDecimal
            // BigDecimal equality is scale-sensitive, so a stored 0.00 differs from BigDecimal(0)
            // and counts as set.
            primaryValue != unsetValueA && secondaryValue != unsetValueB
        } catch (e: Exception) {
            return false
        }
    }

    fun isOemUnset(configuration: DeviceConfiguration2): Boolean {
        // A missing property or a non-BigDecimal value gives false, so resolveOemConfiguration
        // goes on to the value checks.
        val oemStatusProperty = configuration.deviceProfile.getPropertyById(oemStatusId) ?: return false
        val oemStatusValue = configuration.getValue(oemStatusProperty) as? BigDecimal ?: return false
        return oemStatusValue == unsetValueC
    }

    companion object {
        private val logger = Logger2.LogTag(OemSettings::class.java)
        /**
         * The companion checks read raw string parameters of the site-model DeviceConfiguration,
         * not DeviceConfiguration2.
         */
        fun hasDefaultCalibration(deviceConfiguration: DeviceConfiguration): Boolean {
            return hasMatchingParameter(deviceConfiguration, calibrationPropertyId, constantTwoA)
        }

        fun isOemTypeDefault(deviceConfiguration: DeviceConfiguration): Boolean {
            return hasMatchingParameter(deviceConfiguration, oemStatusId, unsetValueC)
        }

        fun hasModeMatch(deviceConfiguration: DeviceConfiguration): Boolean {
            return hasMatchingParameter(deviceConfiguration, oemModePropertyId, constantFour)
        }

        fun isOemLimited(deviceConfiguration: DeviceConfiguration): Boolean {
            // True when the cloud value is 2 or 3.
            return hasMatchingParameter(deviceConfiguration, oemLimitProperty, constantTwoB) || hasMatchingParameter(deviceConfiguration, oemLimitProperty, constantThree)
        }

        fun isOemPropertyDefault(deviceConfiguration: DeviceConfiguration): Boolean {
            return hasMatchingParameter(deviceConfiguration, oemTypeProperty, constantOne)
        }

        // Compares the last cloud parameter with the datapoint's id against the given value.
        private fun hasMatchingParameter(deviceConfiguration: DeviceConfiguration, deviceProperty: DevicePropertyId, expectedValue: BigDecimal): Boolean {
            // If the list holds several entries for one datapoint id, the last one decides. Only
            // datapointId is compared, not the first component of the id.
            val parameter = deviceConfiguration
                .parameters
                .findLast { it.key == deviceProperty.datapointId }

            if (parameter != null) {
                try {
                    // The parse keeps the string's scale, so "2" matches constantTwoA but "2.0"
                    // does not.
                    return BigDecimal(parameter.value) == expectedValue
                } catch (e: NumberFormatException) {
                    // A non-numeric value is logged at debug level and falls through to false.
                    logger.debug(e, "Cloud value for datapoint with id: ${deviceProperty.datapointId} expected to be a number. Actual value: ", parameter.value)
                }
            }

            return false
        }

        /**
         * Only the primary, secondary and tertiary ids are written by clearOemProperties and
         * copyOemProperties.
         */
        private val oemPropertyPrimaryId = DevicePropertyId("D45EuDN7", "12")
        private val oemPropertySecondaryId = DevicePropertyId("D45EuDN7", "11")
        private val oemPropertyTertiaryId = DevicePropertyId("D45EuDN7", "103")
        @JvmField
        val oemStatusId = DevicePropertyId("D45EuDN7", "152")
        @JvmField
        val calibrationPropertyId = DevicePropertyId("D45EuDN7", "125")
        private val oemLimitPropertyId = DevicePropertyId("D45EuDN7", "2006")
        private val oemTypePropertyId = DevicePropertyId("D45EuDN7", "2005")
        private val oemModePropertyId = DevicePropertyId("D45EuDN7", "151")
        private val unsetValueA =  BigDecimal(0)
        private val unsetValueB =  BigDecimal(0)
        /**
         * Compared against the OEM status by both isOemUnset and isOemTypeDefault.
         */
        val unsetValueC =  BigDecimal(0)
        val constantTwoA = BigDecimal(2)
        val constantTwoB = BigDecimal(2)
        val constantThree = BigDecimal(3)
        val constantOne = BigDecimal(1)
        private val constantFour = BigDecimal(4)

        /**
         * These public getters expose the private ids to callers outside the class.
         */
        val oemTypeProperty get() = oemTypePropertyId

        val oemLimitProperty get() = oemLimitPropertyId
    }
}
