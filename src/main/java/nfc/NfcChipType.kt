package nfc

/**
 * The NFC chip of a device, as its GET SYSTEM INFO answer names it (IC reference byte). The chip
 * decides how many blocks one exchange can move.
 */
enum class NfcChipType(val icReference: Int) {
    AMS(0x01),
    PANASONIC(0x02);

    companion object {
        /** The chip with this IC reference, or null for a chip the app does not know. */
        @JvmStatic
        fun fromIcReference(icReference: Int): NfcChipType? = values().firstOrNull { it.icReference == icReference }
    }
}
