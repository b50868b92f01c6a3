package nfc

/**
 * Decides whether a discovered tag is a device the app talks to.
 */
fun interface DeviceFilter {
    fun accepts(tag: NfcTag): Boolean
}
