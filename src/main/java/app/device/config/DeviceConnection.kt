package app.device.config

import nfc.NfcTag

/**
 * The link to the device the communicator currently talks to: a tag held to the phone or a tag on
 * the Bluetooth NFC converter.
 */
interface DeviceConnection {
    val tag: NfcTag
    val isConverter: Boolean
}
