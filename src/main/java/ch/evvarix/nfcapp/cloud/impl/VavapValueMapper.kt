package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.profile.PropertyType
import ch.evvarix.nfcapp.ui.activities.ProfileSource
import configuration.DeviceConfiguration2
import java.math.BigDecimal

/**
 * Turns the values of a device configuration into the samples the cloud keeps, keyed by the
 * cloud id of each property's datapoint ("dataProfileId.datapointId").
 */
class VavapValueMapper(private val profileSource: ProfileSource) {

    /**
     * One sample for every property of the configuration's profile that has a datapoint and a value.
     * Numbers stay numbers, other values go as their text. Text properties (such as an installation
     * location) are marked privacy relevant.
     */
    fun toDeviceDataSample(configuration: DeviceConfiguration2): DeviceDataSample {
        val samples = LinkedHashMap<String, DataSample>()
        for (property in configuration.profile.properties) {
            val datapoint = property.datapoint ?: continue
            if (!configuration.hasValue(property)) {
                continue
            }
            val value = configuration.getValue(property)
            val sample = if (value is BigDecimal) value else property.formatValue(value)
            samples[datapoint.cloudId] = DataSample(sample, property.type == PropertyType.STRING)
        }
        return DeviceDataSample(samples)
    }

    /** Same as [toDeviceDataSample]. */
    fun mapToDataSample(configuration: DeviceConfiguration2): DeviceDataSample = toDeviceDataSample(configuration)
}
