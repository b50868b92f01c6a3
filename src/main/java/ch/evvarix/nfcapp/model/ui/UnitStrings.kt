/*
 * Resolves every Unit value to a string resource of the same name once, at construction. It then
 * hands out TranslatedString objects or translated text for units.
 */
package ch.evvarix.nfcapp.model.ui

import android.content.Context
import ch.evvarix.nfcapp.evvarix_devices.R
import ch.evvarix.nfcapp.profile.Unit

class UnitStrings(private val context: Context) {
    private val unitResourceIds: Map<Unit, Int>

    init {
        // The lookup uses the package that owns R.string.M3_PER_HOUR, so every unit string must be
        // in that same package.
        val resourcePackageName = context.resources.getResourcePackageName(R.string.M3_PER_HOUR)
        unitResourceIds = Unit.values().associateWith { unit ->
            val name = unit.name
            // getIdentifier returns 0 when no resource matches, and that becomes an exception, so
            // construction fails if any unit lacks a string.
            context.resources
                .getIdentifier(name, "string", resourcePackageName)
                .takeIf { it != 0 }
                ?: throw IllegalArgumentException("no resource id for name $name")
        }
    }

    private fun createTranslatedString(unit: Unit, resourceId: Int): TranslatedString {
        return TranslatedString.create(context, resourceId, unit.name)
    }

    fun getTranslatedString(unit: Unit): TranslatedString {
        // Never null after init succeeds, because init mapped every enum value.
        val resourceId = unitResourceIds[unit] ?: throw IllegalStateException("Every unit is guaranteed to have a resource ID")
        return createTranslatedString(unit, resourceId)
    }

    fun getAllTranslatedStrings(): List<TranslatedString> {
        return unitResourceIds.map { (unit, resourceId) -> createTranslatedString(unit, resourceId) }
    }

    fun getUnitText(unit: Unit): String {
        return getTranslatedString(unit)
                .getTranslation(context.resources)
    }
}
