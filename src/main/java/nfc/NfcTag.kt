package nfc

import android.nfc.Tag

/**
 * A discovered NFC tag: its UID (as the tag reports it, least significant byte first) and the
 * Android tag it came with (null when it came through the Bluetooth converter).
 */
class NfcTag(val id: ByteArray, val tag: Tag?) {

    /** The UID as upper-case hex, most significant byte first (the form printed on the tag). */
    val serialNumber: String
        get() = id.reversed().joinToString("") { String.format("%02X", it.toInt() and 0xff) }

    override fun equals(other: Any?): Boolean = other is NfcTag && other.id.contentEquals(id)

    override fun hashCode(): Int = id.contentHashCode()

    override fun toString(): String = "NfcTag($serialNumber)"
}
