package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.model.ui.UnitStrings
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The unit conversion of the app: a property's unit is converted to the unit the user chose for
 * its category (settings); values of units without a category are shown as they are.
 */
class DeviceProfileData(
    private val access: ActivityConfigurationAccess,
    private val unitStrings: UnitStrings
) : UnitConverter {

    /** The unit values of the property are shown in, or null if it has none. */
    fun getUserUnit(property: DeviceProperty): Unit? {
        val unit = property.unit ?: return null
        val category = unit.category ?: return unit
        val chosen = access.getUnit(category)
        return if (unit.isConvertibleTo(chosen)) chosen else unit
    }

    override fun getUnit(parameter: DisplayParameter): TranslatedString? =
        mainProperty(parameter)?.let { getUserUnit(it) }?.let { unitStrings.getTranslatedString(it) }

    override fun getDecimalDigits(parameter: DisplayParameter): Int {
        val property = mainProperty(parameter) ?: return 0
        if (property.baseType == BaseType.INT) return 0
        val unit = property.unit
        val userUnit = getUserUnit(property)
        if (unit == null || userUnit == null || unit == userUnit) return property.precision
        // One digit more for a unit larger than the property's own, so no precision is lost.
        val scale = unit.convert(BigDecimal.ONE, userUnit).abs()
        return if (scale < BigDecimal.ONE) property.precision + 1 else property.precision
    }

    override fun toUserUnit(property: DeviceProperty, value: BigDecimal): BigDecimal {
        val unit = property.unit ?: return value
        val userUnit = getUserUnit(property) ?: return value
        return unit.convert(value, userUnit)
    }

    override fun fromUserUnit(property: DeviceProperty, value: BigDecimal): BigDecimal {
        val unit = property.unit ?: return value
        val userUnit = getUserUnit(property) ?: return value
        return userUnit.convert(value, unit)
    }

    /** Rounds a value to the parameter's decimal digits. */
    fun round(parameter: DisplayParameter, value: BigDecimal): BigDecimal =
        value.setScale(getDecimalDigits(parameter), RoundingMode.HALF_UP)

    private fun mainProperty(parameter: DisplayParameter): DeviceProperty? =
        parameter.inputDeviceProperties.firstOrNull { it.type == PropertyType.INTEGER }
}
