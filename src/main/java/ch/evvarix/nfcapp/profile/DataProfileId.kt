package ch.evvarix.nfcapp.profile

/**
 * One data profile (sub-profile) a device implements: its id and its version "major.minor".
 * The cloud names it "id:version".
 */
data class DataProfileId(val id: String, val version: String) {

    val majorVersion: Int
        get() = version.substringBefore('.').toInt()

    val cloudRepresentation: String
        get() = "$id:$version"

    override fun toString(): String = cloudRepresentation

    companion object {
        /**
         * Reads the cloud form "id:version".
         */
        @JvmStatic
        fun parse(text: String): DataProfileId {
            val separator = text.lastIndexOf(':')
            require(separator > 0 && separator < text.length - 1) { "not a data profile id: '$text'" }
            return DataProfileId(text.substring(0, separator), text.substring(separator + 1))
        }

        @JvmStatic
        fun from(text: String): DataProfileId = parse(text)
    }
}
