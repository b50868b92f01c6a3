package commands

/**
 * Codes of the errors the screens note in their error log.
 */
object ErrorCodes {
    const val READ_FAILED = "READ_FAILED"

    /** A device could not be read. */
    @JvmStatic
    fun readFailed(): String = READ_FAILED
}
