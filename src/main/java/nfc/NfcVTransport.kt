package nfc

import android.nfc.Tag
import android.nfc.tech.NfcV
import java.io.IOException

/**
 * Talks to a tag through the phone's NFC (ISO 15693, android.nfc.tech.NfcV).
 */
class NfcVTransport private constructor(override val tag: NfcTag, private val nfcV: NfcV) : NfcTransport {

    @Throws(IOException::class)
    override fun transceive(frame: ByteArray): ByteArray {
        if (!nfcV.isConnected) {
            nfcV.connect()
        }
        return nfcV.transceive(frame)
    }

    override fun close() {
        try {
            nfcV.close()
        } catch (e: IOException) {
            // the tag is gone already
        }
    }

    companion object {
        /** Opens the tag, or throws NfcException when it does not speak ISO 15693. */
        @JvmStatic
        @Throws(NfcException::class)
        fun open(tag: Tag): NfcVTransport {
            val nfcV = NfcV.get(tag) ?: throw NfcException("Tag is no ISO 15693 (NfcV) tag: ${tag.techList.joinToString()}")
            return NfcVTransport(NfcTag(tag.id, tag), nfcV)
        }
    }
}
