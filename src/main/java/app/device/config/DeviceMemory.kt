package app.device.config

import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.PropertyType
import configuration.DeviceVersion
import nfc.NfcChipType
import nfc.NfcException
import nfc.NfcTransport
import nfc.TunnelState
import java.io.IOException
import java.math.BigDecimal
import java.nio.charset.StandardCharsets

/**
 * The memory of a device as the app reads and writes it over ISO 15693 (4-byte blocks, extended
 * block commands): the header the firmware keeps (magic, versions, tunnel state, EEPROM check,
 * serial number), then the EEPROM values and the RAM values at the addresses of the device profile.
 */
internal class DeviceMemory(private val transport: NfcTransport) {

    /** What the device header says. */
    class Header(
        val initialized: Boolean,
        val deviceVersion: DeviceVersion,
        val tunnelState: TunnelState,
        val eepromCrcState: DeviceState.EepromCrcState,
        val serialNumber: SerialNumber
    )

    @Throws(IOException::class)
    fun readChipType(): NfcChipType? {
        val info = exchange(byteArrayOf(FLAGS, CMD_GET_SYSTEM_INFO))
        val infoFlags = info[0].toInt()
        var offset = 1 + UID_LENGTH
        if (infoFlags and 0x01 != 0) offset += 1 // DSFID
        if (infoFlags and 0x02 != 0) offset += 1 // AFI
        if (infoFlags and 0x04 != 0) offset += 2 // memory size
        if (infoFlags and 0x08 == 0 || offset >= info.size) return null
        return NfcChipType.fromIcReference(info[offset].toInt() and 0xff)
    }

    @Throws(IOException::class)
    fun readHeader(): Header {
        val header = read(0, HEADER_SIZE)
        return Header(
            initialized = uint(header, ADDRESS_MAGIC, 2) == MAGIC.toLong(),
            deviceVersion = DeviceVersion(
                uint(header, ADDRESS_APPLICATION_VERSION, 4).toInt(),
                uint(header, ADDRESS_HEADER_VERSION, 1).toInt(),
                uint(header, ADDRESS_DATA_VERSION, 4).toInt()
            ),
            tunnelState = TunnelState.fromCode(uint(header, ADDRESS_TUNNEL, 1).toInt()),
            eepromCrcState = when (uint(header, ADDRESS_EEPROM_CRC_STATE, 1).toInt()) {
                1 -> DeviceState.EepromCrcState.VALID
                2 -> DeviceState.EepromCrcState.INVALID
                else -> DeviceState.EepromCrcState.UNKNOWN
            },
            serialNumber = SerialNumber(header.copyOfRange(ADDRESS_SERIAL_NUMBER, ADDRESS_SERIAL_NUMBER + SERIAL_NUMBER_LENGTH))
        )
    }

    /** Reads the value of a property kept in the device. */
    @Throws(IOException::class)
    fun readValue(property: DeviceProperty): Any? = decode(property, read(property.address, property.size))

    /** Reads length bytes at address (in reads of at most MAX_BLOCKS_PER_READ blocks). */
    @Throws(IOException::class)
    fun read(address: Int, length: Int): ByteArray {
        val firstBlock = address / BLOCK_SIZE
        val lastBlock = (address + length - 1) / BLOCK_SIZE
        val bytes = java.io.ByteArrayOutputStream()
        var block = firstBlock
        while (block <= lastBlock) {
            val count = minOf(MAX_BLOCKS_PER_READ, lastBlock - block + 1)
            val data = exchange(
                byteArrayOf(FLAGS, CMD_EXT_READ_MULTIPLE_BLOCKS, block.toByte(), (block shr 8).toByte(), (count - 1).toByte(), ((count - 1) shr 8).toByte())
            )
            if (data.size != count * BLOCK_SIZE) {
                throw NfcException("Device answered ${data.size} bytes for $count blocks at block $block")
            }
            bytes.write(data)
            block += count
        }
        val offset = address - firstBlock * BLOCK_SIZE
        return bytes.toByteArray().copyOfRange(offset, offset + length)
    }

    /** Writes the bytes at address; the other bytes of the blocks it touches stay as they are. */
    @Throws(IOException::class)
    fun write(address: Int, data: ByteArray) {
        val firstBlock = address / BLOCK_SIZE
        val lastBlock = (address + data.size - 1) / BLOCK_SIZE
        val blocks = if (address % BLOCK_SIZE == 0 && data.size % BLOCK_SIZE == 0) {
            ByteArray((lastBlock - firstBlock + 1) * BLOCK_SIZE)
        } else {
            read(firstBlock * BLOCK_SIZE, (lastBlock - firstBlock + 1) * BLOCK_SIZE)
        }
        System.arraycopy(data, 0, blocks, address - firstBlock * BLOCK_SIZE, data.size)
        for (block in firstBlock..lastBlock) {
            val start = (block - firstBlock) * BLOCK_SIZE
            exchange(byteArrayOf(FLAGS, CMD_EXT_WRITE_SINGLE_BLOCK, block.toByte(), (block shr 8).toByte()) + blocks.copyOfRange(start, start + BLOCK_SIZE))
        }
    }

    /** Sends a request and returns the data of the answer; an error answer throws NfcException. */
    @Throws(IOException::class)
    private fun exchange(request: ByteArray): ByteArray {
        val answer = transport.transceive(request)
        if (answer.isEmpty()) {
            throw NfcException(String.format("Empty answer to command 0x%02X", request[1]))
        }
        if (answer[0].toInt() and 0x01 != 0) {
            val code = if (answer.size > 1) answer[1].toInt() and 0xff else -1
            throw NfcException(String.format("Device refused command 0x%02X (error 0x%02X)", request[1], code))
        }
        return answer.copyOfRange(1, answer.size)
    }

    companion object {
        const val BLOCK_SIZE = 4
        const val MAX_BLOCKS_PER_READ = 32
        const val HEADER_SIZE = 0x20
        const val MAGIC = 0x4556
        const val ADDRESS_MAGIC = 0x0000
        const val ADDRESS_HEADER_VERSION = 0x0002
        const val ADDRESS_TUNNEL = 0x0003
        const val ADDRESS_DATA_VERSION = 0x0004
        const val ADDRESS_APPLICATION_VERSION = 0x0008
        const val ADDRESS_EEPROM_CRC_STATE = 0x000C
        const val ADDRESS_SERIAL_NUMBER = 0x0010
        const val SERIAL_NUMBER_LENGTH = 7
        private const val UID_LENGTH = 8
        private const val FLAGS: Byte = 0x02 // high data rate, not addressed
        private const val CMD_GET_SYSTEM_INFO: Byte = 0x2B
        private const val CMD_EXT_WRITE_SINGLE_BLOCK: Byte = 0x31
        private const val CMD_EXT_READ_MULTIPLE_BLOCKS: Byte = 0x33

        private fun uint(bytes: ByteArray, offset: Int, size: Int): Long {
            var value = 0L
            for (i in 0 until size) {
                value = (value shl 8) or (bytes[offset + i].toLong() and 0xff)
            }
            return value
        }

        /**
         * The value of the property in its memory bytes: INTEGER big-endian (two's complement if
         * signed) as a BigDecimal of scale 0, STRING as UTF-8 up to the first zero byte, SERIAL as
         * SerialNumber, BYTES as they are.
         */
        @JvmStatic
        fun decode(property: DeviceProperty, bytes: ByteArray): Any? = when (property.type) {
            PropertyType.INTEGER -> {
                var value = uint(bytes, 0, bytes.size)
                if (property.isSigned && bytes.isNotEmpty() && bytes[0] < 0 && bytes.size < 8) {
                    value -= 1L shl (8 * bytes.size)
                }
                BigDecimal.valueOf(value)
            }
            PropertyType.STRING -> {
                val end = bytes.indexOf(0.toByte()).let { if (it < 0) bytes.size else it }
                String(bytes, 0, end, StandardCharsets.UTF_8)
            }
            PropertyType.SERIAL -> SerialNumber(bytes)
            PropertyType.BYTES -> bytes
            null -> null
        }

        /**
         * The memory bytes of the property's value (the inverse of decode).
         *
         * @throws IllegalArgumentException if the value does not fit the property's size
         */
        @JvmStatic
        fun encode(property: DeviceProperty, value: Any): ByteArray {
            val size = property.size
            return when (property.type) {
                PropertyType.INTEGER -> {
                    val number = BigDecimal(value.toString()).longValueExact()
                    val bits = 8 * size
                    val range = if (bits >= 64) (if (property.isSigned) Long.MIN_VALUE else 0L)..Long.MAX_VALUE
                        else if (property.isSigned) -(1L shl (bits - 1)) until (1L shl (bits - 1)) else 0L until (1L shl bits)
                    require(number in range) { "${property.name}: $number does not fit in $size bytes" }
                    ByteArray(size) { i -> (number shr (8 * (size - 1 - i))).toByte() }
                }
                PropertyType.STRING -> {
                    val text = value.toString().toByteArray(StandardCharsets.UTF_8)
                    require(text.size <= size) { "${property.name}: text longer than $size bytes" }
                    text.copyOf(size)
                }
                PropertyType.SERIAL -> (value as SerialNumber).toBytes()
                PropertyType.BYTES -> {
                    val bytes = value as ByteArray
                    require(bytes.size <= size) { "${property.name}: more than $size bytes" }
                    bytes.copyOf(size)
                }
                null -> throw IllegalArgumentException("${property.name}: no type")
            }
        }
    }
}
