/*
 * Holds a seven-byte serial number split into decimal fields, and converts it between raw bytes, a
 * short text form without the family addition and a long form with it. The byte constructor
 * unpacks two big-endian unsigned 16-bit values into prefix, year, week, day and key number by
 * decimal division, and takes the last three bytes as they are; toBytes packs the same fields
 * back. Parsing runs a regex matcher through parseMatcher into the field constructor. Equality and
 * hashing both use the long string, so two numbers that differ only in family addition are not
 * equal.
 */
package ch.evvarix.nfcapp.model.raw

import android.annotation.SuppressLint
import com.google.common.base.Preconditions
import com.google.common.base.Strings
import androidx.annotation.Keep
import java.io.Serializable
import java.nio.ByteBuffer
import java.util.regex.Matcher
import java.util.regex.Pattern

class SerialNumber : Serializable {

    private val prefix: Int
    private val year: Int
    private val week: Int
    private val day: Int
    private val keyNumber: Int
    private val familyAddition: Byte
    private val deviceFamily: Byte
    private val checkingDevice: Byte

    constructor(prefix: Int,
                year: Int,
                week: Int,
                day: Int,
                keyNumber: Int,
                familyAddition: Byte,
                deviceFamily: Byte,
                checkingDevice: Byte) {
        this.prefix = prefix
        this.year = year
        this.week = week
        this.day = day
        this.keyNumber = keyNumber
        this.familyAddition = familyAddition
        this.deviceFamily = deviceFamily
        this.checkingDevice = checkingDevice
    }

    /**
     * Example with the TEST_INSTANCE bytes 1 to 7: the first short 0x0102 = 258 gives prefix 0,
     * year 2, week 58; the second short 0x0304 = 772 gives day 0 and key number 772; bytes 5, 6
     * and 7 become family addition, device family and checking device.
     */
    constructor(rawBytes: ByteArray) {
        require(rawBytes.size == 7) {
            "Serial number has to be of length 7. But was ${rawBytes.size}."
        }

        val readBuffer = ByteBuffer.wrap(rawBytes)
        // Masking with 0xffff reads the short as unsigned, 0 to 65535, so prefix here can only be
        // 0 to 6.
        val readBytes0 = readBuffer.getShort(0).toInt() and 0xffff
        prefix = readBytes0 / 10000
        year = (readBytes0 % 10000) / 100
        week = readBytes0 % 100
        val readBytes2 = readBuffer.getShort(2).toInt() and 0xffff
        day = readBytes2 / 10000
        // Equals readBytes2 % 10000, so key number is 0 to 9999 and day, like prefix, is 0 to 6.
        keyNumber = readBytes2 - day * 10000
        familyAddition = readBuffer.get(4)
        deviceFamily = readBuffer.get(5)
        checkingDevice = readBuffer.get(6)
    }

    /**
     * Bytes are signed, so masking turns a stored -1 into 255 for the zero-padded text forms.
     */
    private val unsignedFamilyAddition: Int
        get() = familyAddition.toInt() and 0xff

    private val unsignedDeviceFamily: Int
        get() = deviceFamily.toInt() and 0xff

    private val unsignedCheckingDevice: Int
        get() = checkingDevice.toInt() and 0xff

    fun toBytes() : ByteArray {
        val buffer = ByteBuffer.allocate(7)
        // Reverses the byte constructor's division; for an instance built from bytes the sum is
        // the original unsigned short, so the bytes come back unchanged.
        buffer.putShort((prefix * 10000 + year * 100 + week).toShort())
        buffer.putShort((day * 10000 + keyNumber).toShort())
        buffer.put(unsignedFamilyAddition.toByte())
        buffer.put(unsignedDeviceFamily.toByte())
        buffer.put(unsignedCheckingDevice.toByte())
        return buffer.array()
    }

    override fun equals(other: Any?): Boolean {
        if (other !is SerialNumber)
            return false

        // Comparing long strings makes family addition count and keeps equals consistent with
        // hashCode.
        return this.toLongString() == other.toLongString()
    }

    // always use long string for hash code, as the short string omits the family addition
    override fun hashCode(): Int {
        return this.toLongString().hashCode()
    }

    /**
     * Returns short String representation of this SerialNumber (without family addition)
     */
    @SuppressLint("DefaultLocale")
    fun toShortString(): String {
        // TEST_INSTANCE gives 00258-00772-006-007; the long form below adds 005 before 006.
        return String.format(
                "%01d%02d%02d-%d%04d-%03d-%03d",
                this.prefix,
                this.year,
                this.week,
                this.day,
                this.keyNumber,
                this.unsignedDeviceFamily,
                this.unsignedCheckingDevice
        )
    }

    /**
     * Returns long String representation of this SerialNumber (with family addition)
     */
    @SuppressLint("DefaultLocale")
    fun toLongString(): String {
        return String.format(
                "%01d%02d%02d-%d%04d-%03d-%03d-%03d",
                this.prefix,
                this.year,
                this.week,
                this.day,
                this.keyNumber,
                this.unsignedFamilyAddition,
                this.unsignedDeviceFamily,
                this.unsignedCheckingDevice
        )
    }

    override fun toString(): String {
        return toShortString()
    }

    companion object {

        /**
         * Both patterns are anchored and used with matches(), so the short pattern never accepts a
         * long string and the long one never accepts a short string.
         */
        val shortPattern: Pattern = Pattern.compile("^(\\d{1})(\\d{2})(\\d{2})-(\\d)(\\d{4})-(\\d{3})-(\\d{3})")
        val longPattern: Pattern = Pattern.compile("^(\\d{1})(\\d{2})(\\d{2})-(\\d)(\\d{4})-(\\d{3})-(\\d{3})-(\\d{3})")

        @Keep
        @JvmField
        val TEST_INSTANCE = SerialNumber(byteArrayOf(1, 2, 3, 4, 5, 6, 7))

        /**
         * Parses a serial number according to parseStrict method
         */
        @JvmStatic
        fun parse(serialNumber: String?): SerialNumber {
            return parseStrict(serialNumber)
        }

        private fun parseMatcher(matcher: Matcher, hasFamilyAddition: Boolean): SerialNumber {
            var idx = 1
            // Groups are read in order through idx, so in the long form the family addition is
            // group six and pushes device family and checking device to groups seven and eight.
            val prefix = Integer.parseInt(matcher.group(idx++))
            val year = Integer.parseInt(matcher.group(idx++))
            val week = Integer.parseInt(matcher.group(idx++))
            val day = Integer.parseInt(matcher.group(idx++))
            val keyNumber = Integer.parseInt(matcher.group(idx++))
            // Short strings carry no family addition, so it stays 0.
            var familyAddition = 0
            if (hasFamilyAddition) {
                familyAddition = Integer.parseInt(matcher.group(idx++))
            }
            val deviceFamily = Integer.parseInt(matcher.group(idx++))
            val checkingDevice = Integer.parseInt(matcher.group(idx++))
            // toByte keeps the low eight bits, so a parsed 255 is stored as -1 and prints back as
            // 255.
            return SerialNumber(prefix,
                    year,
                    week,
                    day,
                    keyNumber,
                    familyAddition.toByte(),
                    deviceFamily.toByte(),
                    checkingDevice.toByte())
        }


        /**
         * Parses either the short (without family addition) or the long (with family addition) version of the serial number
         */
        fun parseEither(stringValue: String?): SerialNumber {
            // Null becomes an empty string, which matches neither pattern and ends in the
            // IllegalArgumentException below, with "null" in its message.
            var matcher = shortPattern.matcher(
                    Strings.nullToEmpty(stringValue))
            if (matcher.matches()) {
                return parseMatcher(matcher, false)
            }
            matcher = longPattern.matcher(
                    Strings.nullToEmpty(stringValue))
            if (matcher.matches()) {
                return parseMatcher(matcher, true)
            }
            throw IllegalArgumentException(stringValue +
                    " is not a valid serial number in either representation")
        }

        /**
         * Parses the short representation of serial number, i.e. without family addition
         */
        fun parseStrict(stringValue: String?): SerialNumber {
            // Only the short form is accepted; a long string fails matches(), and checkArgument
            // throws IllegalArgumentException.
            val matcher = shortPattern.matcher(
                    Strings.nullToEmpty(stringValue))
            // use precondition for parseability defined in shortPattern
            Preconditions.checkArgument(matcher.matches(),
                    "%s is not a valid serial number", stringValue)
            return parseMatcher(matcher, false)
        }
    }

}
