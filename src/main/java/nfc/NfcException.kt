package nfc

import java.io.IOException

/**
 * An NFC exchange with a device failed (tag lost, error answer, unexpected length).
 */
class NfcException @JvmOverloads constructor(message: String, cause: Throwable? = null) : IOException(message, cause)
