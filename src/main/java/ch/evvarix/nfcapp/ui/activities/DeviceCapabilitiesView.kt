package ch.evvarix.nfcapp.ui.activities

/**
 * The capabilities this build offers: all of them.
 */
class DeviceCapabilitiesView : DeviceCapabilities {

    override val isSupported: Boolean = true

    override val isConfigured: Boolean = true

    override val isConnected: Boolean = true
}
