/*
 * Lists the states of the transmit screen and the capability flags that ActivityCapabilities asks
 * of each. Error states are found by the ERROR name prefix, and the in-progress and converter
 * states come from fixed sets. isStatusShown combines these flags.
 */
package ch.evvarix.nfcapp.ui.activities

import java.util.EnumSet

enum class WriteState: ActivityCapabilities {
    READY,
    NFC_TAG_CONNECTED,
    CONVERTER_OFF,
    CONVERTER_POWER_SAVING,
    CONVERTER_UPDATE,
    WRITING,
    READING,
    ERROR_WRITE_FAILED,
    ERROR_WRITE_WRONG_POWER_STATE,
    ERROR_VALUES_NOT_SET,
    ERROR_TRY_AGAIN,
    ERROR_POWER_ON,
    ERROR_PROFILE_MISMATCH,
    ERROR_UNSUPPORTED_TAG,
    ERROR_EEPROM_UNINITIALIZED,
    ERROR_WRONG_DEVICE,
    ERROR_WRONG_TYPE,
    ERROR_OTHER,
    SUCCESS, ERROR_WRONG_POWER_STATE, ERROR_NOT_NEW_DEVICE;

    override fun isConverterState(): Boolean {
        return converterStates.contains(this)
    }

    /**
     * Goes by name, so any constant added with an ERROR prefix counts as an error without further
     * changes.
     */
    override fun isError(): Boolean {
        return name.startsWith("ERROR")
    }

    override val isInProgress: Boolean get() {
        return inProgressStates.contains(this)
    }

    override fun isCustomState(): Boolean {
        return false
    }

    /**
     * Shown for success, in-progress and error states, except CONVERTER_UPDATE: READY gives false,
     * WRITING gives true, and CONVERTER_UPDATE is in progress but gives false.
     */
    override fun isStatusShown(): Boolean {
        return (isSuccess() || isInProgress || isError()) && this != CONVERTER_UPDATE
    }

    override fun isSuccess(): Boolean {
        return this == SUCCESS
    }

    companion object {
        private val inProgressStates = EnumSet.of(READING, WRITING, CONVERTER_UPDATE)
        private val converterStates = EnumSet.of(CONVERTER_OFF, CONVERTER_POWER_SAVING, CONVERTER_UPDATE)
    }
}
