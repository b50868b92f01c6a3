package app.device.config

import logging.LogSettings
import nfc.DeviceFilter

/**
 * Implementers must supply debug, cloud upload, NFC, device filter and log settings. Status check,
 * read-back and cloud logging default on; legacy mode and simulation default off.
 */
interface AppSettings {


    val isDebugEnabled: Boolean

    /**
     * enables (if true) the status check of the device
     */
    val isStatusCheckEnabled: Boolean
        get() = true

    /**
     * enables / disables cloud upload of device configurations
     */
    val isCloudUploadEnabled: Boolean

    /**
     * toggles legacy mode
     */
    val isLegacyMode: Boolean
        get() = false

    /**
     * toggles write-and-verify
     */
    val isReadBackEnabled: Boolean
        get() = true

    /**
     * reads back every value stored on the device after a write, not only the written ones
     */
    val isReadbackAllEnabled: Boolean
        get() = false

    val isSimulated: Boolean
        get() = false

    val isCloudLoggingEnabled: Boolean
        get() = true

    /**
     * enables / disable NFC communication
     */
    val isNfcEnabled: Boolean

    /**
     * filters the NfcTag from the discovered ones
     */
    val deviceFilter: DeviceFilter

    /**
     * logging settings
     */
    val logSettings: LogSettings
}
