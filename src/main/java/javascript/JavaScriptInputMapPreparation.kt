package javascript

import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.BaseType
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.PropertyType
import configuration.DeviceConfiguration2
import java.math.BigDecimal

/**
 * The variables a profile script sees: each property by its name, with its value as shown in the
 * property's own unit (FIXED values scaled by factor and offset), or null if it has none.
 */
class JavaScriptInputMapPreparation {

    fun prepareInputMap(properties: List<DeviceProperty>, configuration: DeviceConfiguration2): Map<String, Any?> {
        val inputs = LinkedHashMap<String, Any?>()
        for (property in properties) {
            inputs[property.name] = toScriptValue(property, configuration.getValue(property))
        }
        return inputs
    }

    /** Same as [prepareInputMap]. */
    fun prepare(properties: List<DeviceProperty>, configuration: DeviceConfiguration2): Map<String, Any?> =
        prepareInputMap(properties, configuration)

    private fun toScriptValue(property: DeviceProperty, value: Any?): Any? = when {
        value == null -> null
        value is BigDecimal && property.type == PropertyType.INTEGER && property.baseType == BaseType.FIXED ->
            value.multiply(property.factor).add(property.offset)
        value is SerialNumber -> value.toString()
        value is ByteArray -> property.formatValue(value)
        else -> value
    }
}
