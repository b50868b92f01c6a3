package nfc

/**
 * The state of the tunnel from the NFC chip to the device's main processor: OPEN while the device
 * is powered, CLOSED while it is not, LOCKED when the device refuses changes, UNKNOWN when it was
 * not read.
 */
enum class TunnelState(val code: Int) {
    UNKNOWN(0),
    OPEN(1),
    CLOSED(2),
    LOCKED(3);

    fun isOpen(): Boolean = this == OPEN

    /** Only an open tunnel gives access to every value (RAM and EEPROM). */
    fun hasFullAccess(): Boolean = this == OPEN

    /** true when powered, false when not, null when unknown. */
    val powerState: Boolean?
        get() = when (this) {
            OPEN -> true
            CLOSED, LOCKED -> false
            UNKNOWN -> null
        }

    companion object {
        @JvmStatic
        fun fromCode(code: Int): TunnelState = values().firstOrNull { it.code == code } ?: UNKNOWN
    }
}
