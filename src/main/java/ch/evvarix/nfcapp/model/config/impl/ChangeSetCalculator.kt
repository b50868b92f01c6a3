package ch.evvarix.nfcapp.model.config.impl

import ch.ergon.android.util.Logger2
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.DisplayParameter.DisplayType
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.BaseType
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.profile.PropertyType
import ch.evvarix.nfcapp.profile.UnitConverter
import configuration.DeviceConfiguration2
import dirtyflag.DirtyFlagMode
import h1.JavascriptResources
import javascript.JavaScriptException
import javascript.JavaScriptExecutor
import javascript.JavaScriptInputMapPreparation
import sessionimpl.ChangeSet
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

/**
 * Translates between device values and display values: what a display parameter shows for a
 * configuration (scaled, in the user's unit, rounded; an enum text; a text), and which device
 * values a new display value means, together with the display parameters that change with them.
 */
class ChangeSetCalculator(
    private val unitConverter: UnitConverter,
    private val jsExecutor: JavaScriptExecutor,
    private val inputs: JavaScriptInputMapPreparation
) {

    /**
     * The value the parameter shows for the configuration: BigDecimal for NUMBER, the
     * TranslatedString of the value for ENUM, a String otherwise; null if it has no value.
     */
    fun getDisplayValue(parameter: DisplayParameter, configuration: DeviceConfiguration2): Any? {
        parameter.getGetDisplayValue()?.let { script ->
            return try {
                val result = jsExecutor.execute(scriptInputs(configuration), script, Any::class.java)
                fromScriptResult(parameter, result)
            } catch (e: JavaScriptException) {
                LOG.warn(e, "getDisplayValue of %s failed", parameter.name)
                null
            }
        }
        val property = parameter.inputDeviceProperties.firstOrNull() ?: return null
        val raw = configuration.getValue(property) ?: return null
        return when (parameter.displayType) {
            DisplayType.NUMBER -> (raw as? BigDecimal)?.let { round(parameter, unitConverter.toUserUnit(property, toPropertyUnit(property, it))) }
            DisplayType.ENUM -> enumText(parameter, raw)
            DisplayType.BUTTON, DisplayType.WARNING -> null
            else -> asText(property, raw)
        }
    }

    /** A value in the unit of the parameter's property (e.g. a profile's min or max), in the user's unit. */
    fun convert(parameter: DisplayParameter, value: BigDecimal): BigDecimal {
        val property = parameter.inputDeviceProperties.firstOrNull() ?: return value
        return round(parameter, unitConverter.toUserUnit(property, value))
    }

    /** A display value as text: numbers with the parameter's decimal digits. */
    fun formatValue(parameter: DisplayParameter, value: Any): String = when (value) {
        is BigDecimal -> value.setScale(parameter.getDecimalDigits(unitConverter), RoundingMode.HALF_UP).toPlainString()
        is Number -> BigDecimal(value.toString()).setScale(parameter.getDecimalDigits(unitConverter), RoundingMode.HALF_UP).toPlainString()
        is TranslatedString -> value.getTranslation(Locale.getDefault().language)
        else -> value.toString()
    }

    /**
     * The device values that a new display value of the parameter means (through its
     * setDeviceValues script, or by inverting the display conversion for its one output), and the
     * display parameters of the UI profile whose values change with them.
     *
     * @throws IllegalArgumentException if the value does not fit the parameter
     */
    fun calculateDisplayValueChange(
        parameter: DisplayParameter,
        newDisplayValue: Any,
        uiProfile: UiProfile,
        configuration: DeviceConfiguration2
    ): ChangeSet {
        val deviceValues = LinkedHashMap<DeviceProperty, Any?>()
        val script = parameter.getSetDeviceValues()
        if (script != null) {
            val scriptInputs = scriptInputs(configuration) + (JavascriptResources.VALUE_VARIABLE to scriptValue(newDisplayValue))
            val result = jsExecutor.execute(scriptInputs, script, Any::class.java)
            if (result is Map<*, *>) {
                for (property in parameter.outputDeviceProperties) {
                    if (result.containsKey(property.name)) {
                        deviceValues[property] = fromDisplay(property, result[property.name])
                    }
                }
            } else if (result != null && parameter.outputDeviceProperties.size == 1) {
                val property = parameter.outputDeviceProperties.first()
                deviceValues[property] = fromDisplay(property, result)
            }
        } else {
            for (property in parameter.outputDeviceProperties) {
                deviceValues[property] = toDeviceValue(parameter, property, newDisplayValue)
            }
        }
        return ChangeSet(deviceValues, affectedDisplayValues(uiProfile, configuration, deviceValues, parameter))
    }

    /**
     * The values of the update that pass the filter and differ from the configuration, and the
     * display parameters whose values change with them.
     */
    fun calculateChangeSet(
        uiProfile: UiProfile,
        configuration: DeviceConfiguration2,
        updateConfiguration: DeviceConfiguration2,
        filter: DevicePropertyFilter
    ): ChangeSet {
        val deviceValues = LinkedHashMap<DeviceProperty, Any?>()
        for (property in configuration.getDeviceProfile().properties) {
            if (!filter.includes(property) || !updateConfiguration.includes(property)) continue
            val newValue = updateConfiguration.getValue(property)
            if (!sameValue(configuration.getValue(property), newValue)) {
                deviceValues[property] = newValue
            }
        }
        return ChangeSet(deviceValues, affectedDisplayValues(uiProfile, configuration, deviceValues, null))
    }

    private fun affectedDisplayValues(
        uiProfile: UiProfile,
        configuration: DeviceConfiguration2,
        deviceValues: Map<DeviceProperty, Any?>,
        changed: DisplayParameter?
    ): Map<DisplayParameter, Any?> {
        val updated = configuration.duplicate()
        deviceValues.forEach { (property, value) -> updated.setValue(property, value, DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED) }
        val names = deviceValues.keys.map { it.name }.toSet()
        val result = LinkedHashMap<DisplayParameter, Any?>()
        val candidates = if (changed != null && changed !in uiProfile.parameters) uiProfile.parameters + changed else uiProfile.parameters
        for (parameter in candidates) {
            val affected = parameter === changed ||
                parameter.inputDeviceProperties.any { it in deviceValues } ||
                (parameter.getGetDisplayValue()?.determineUsedVariables()?.any { it in names } ?: false)
            if (affected) {
                result[parameter] = getDisplayValue(parameter, updated)
            }
        }
        return result
    }

    private fun scriptInputs(configuration: DeviceConfiguration2): Map<String, Any?> =
        inputs.prepareInputMap(configuration.getDeviceProfile().properties, configuration)

    /** A raw INTEGER value in the property's unit: scaled by factor and offset unless INT. */
    private fun toPropertyUnit(property: DeviceProperty, raw: BigDecimal): BigDecimal =
        if (property.baseType == BaseType.INT) raw else raw.multiply(property.factor).add(property.offset)

    /** A value in the property's unit as a raw INTEGER value. */
    private fun toRaw(property: DeviceProperty, value: BigDecimal): BigDecimal =
        if (property.baseType == BaseType.INT) {
            value.setScale(0, RoundingMode.HALF_UP)
        } else {
            value.subtract(property.offset).divide(property.factor, 0, RoundingMode.HALF_UP)
        }

    private fun round(parameter: DisplayParameter, value: BigDecimal): BigDecimal =
        value.setScale(parameter.getDecimalDigits(unitConverter), RoundingMode.HALF_UP)

    private fun enumText(parameter: DisplayParameter, raw: Any): TranslatedString? =
        parameter.enumValues.entries.firstOrNull { sameValue(it.key, raw) }?.value

    private fun asText(property: DeviceProperty, raw: Any): String = when (raw) {
        is SerialNumber -> raw.toString()
        is String -> raw
        else -> property.formatValue(raw)
    }

    /** A script's display value as the parameter's display value. */
    private fun fromScriptResult(parameter: DisplayParameter, result: Any?): Any? {
        if (result == null) return null
        return when (parameter.displayType) {
            DisplayType.NUMBER -> round(parameter, BigDecimal(result.toString()))
            DisplayType.ENUM -> parameter.enumValues.entries.firstOrNull { sameValue(it.key, result) || it.value.name == result.toString() }?.value
            else -> result.toString()
        }
    }

    /** A new display value of the parameter as the raw value of the property. */
    private fun toDeviceValue(parameter: DisplayParameter, property: DeviceProperty, value: Any): Any? = when (parameter.displayType) {
        DisplayType.ENUM -> {
            val entry = parameter.enumValues.entries.firstOrNull { it.value === value || sameValue(it.key, value) || (value is TranslatedString && it.value.name != null && it.value.name == value.name) }
            requireNotNull(entry) { "'$value' is not a value of ${parameter.name}" }.key
        }
        DisplayType.NUMBER -> {
            val number = toBigDecimal(value)
            toRaw(property, unitConverter.fromUserUnit(property, number))
        }
        else -> fromDisplay(property, value)
    }

    /** A value in display form (number in the property's unit, text) as the property's raw value. */
    private fun fromDisplay(property: DeviceProperty, value: Any?): Any? = when {
        value == null -> null
        property.type == PropertyType.INTEGER -> toRaw(property, toBigDecimal(value))
        property.type == PropertyType.SERIAL -> value as? SerialNumber ?: SerialNumber.parseEither(value.toString())
        property.type == PropertyType.BYTES -> value as? ByteArray ?: DeviceProperty.parseHex(value.toString())
        else -> value.toString()
    }

    private fun toBigDecimal(value: Any): BigDecimal = when (value) {
        is BigDecimal -> value
        is Number -> BigDecimal(value.toString())
        else -> BigDecimal(value.toString().trim())
    }

    private fun scriptValue(value: Any): Any = when (value) {
        is TranslatedString -> value.name ?: value.getTranslation("en")
        else -> value
    }

    companion object {
        private val LOG = Logger2.LogTag(ChangeSetCalculator::class.java)

        /** Whether an input of the parameter has no value in the configuration (or was not read). */
        @JvmStatic
        fun hasUndefinedValue(configuration: DeviceConfiguration2, parameter: DisplayParameter): Boolean =
            parameter.inputDeviceProperties.any { !configuration.includes(it) || !configuration.hasValue(it) }

        private fun sameValue(a: Any?, b: Any?): Boolean = when {
            a is BigDecimal && b is BigDecimal -> a.compareTo(b) == 0
            a is BigDecimal && b is Number -> a.compareTo(BigDecimal(b.toString())) == 0
            a is Number && b is BigDecimal -> b.compareTo(BigDecimal(a.toString())) == 0
            a is ByteArray && b is ByteArray -> a.contentEquals(b)
            else -> a == b
        }
    }
}
