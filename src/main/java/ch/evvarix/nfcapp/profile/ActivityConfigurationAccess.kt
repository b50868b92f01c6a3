package ch.evvarix.nfcapp.profile

/**
 * The user's settings that change how device values are shown: the unit chosen for each unit
 * category, and display options.
 */
interface ActivityConfigurationAccess {
    /** The text shown for a value that is not defined. */
    val defaultValue: String

    fun getUnit(category: Unit.Category): Unit

    fun isNfcRetryEnabled(): Boolean

    fun isDeviceValuesShown(): Boolean
}
