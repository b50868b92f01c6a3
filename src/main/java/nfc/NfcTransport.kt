package nfc

import java.io.IOException

/**
 * A connection to one tag over which ISO 15693 frames are exchanged: directly through the phone's
 * NFC (NfcVTransport) or through the Bluetooth NFC converter.
 */
interface NfcTransport {
    val tag: NfcTag

    /** Sends one request frame and returns the answer frame. */
    @Throws(IOException::class)
    fun transceive(frame: ByteArray): ByteArray

    fun close()
}
