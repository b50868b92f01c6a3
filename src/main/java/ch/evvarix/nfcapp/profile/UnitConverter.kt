package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.TranslatedString
import java.math.BigDecimal

/**
 * Shows device values in the units the user chose: converts between a property's own unit and
 * the user's unit of its category, and names that unit.
 */
interface UnitConverter {

    /** The text of the unit the parameter's value is shown in, or null if it has none. */
    fun getUnit(parameter: DisplayParameter): TranslatedString?

    /** The number of decimal digits the parameter's value is shown with. */
    fun getDecimalDigits(parameter: DisplayParameter): Int

    /** A value in the property's unit, in the user's unit. */
    fun toUserUnit(property: DeviceProperty, value: BigDecimal): BigDecimal

    /** A value in the user's unit, in the property's unit. */
    fun fromUserUnit(property: DeviceProperty, value: BigDecimal): BigDecimal
}
