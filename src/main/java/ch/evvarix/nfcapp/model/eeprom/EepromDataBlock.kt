package ch.evvarix.nfcapp.model.eeprom

import androidx.annotation.Keep

/**
 * Container class for a block of EEPROM data of which the first byte is located at a specific offset
 */

@Keep
data class EepromDataBlock(
        val data: ByteArray,
        val dataOffset: Int = 0
) {
    /**
     * Arrays are compared by content here, because a data class's generated equals would compare
     * the ByteArray by reference.
     */
    override fun equals(other: Any?) = (this === other || (other is EepromDataBlock &&
            data.contentEquals(other.data) &&
            dataOffset == other.dataOffset))

    /**
     * Hashes by array content so that it stays consistent with equals.
     */
    override fun hashCode(): Int {
        var result = data.contentHashCode()
        result = 31 * result + dataOffset
        return result
    }

    companion object {

        val EMPTY_DATA_BLOCK = EepromDataBlock(ByteArray(0))

    }

}
