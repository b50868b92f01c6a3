package ch.evvarix.nfcapp.ui.activities

/**
 * Provides state flags of a device.
 */
interface DeviceCapabilities {

	/**
	 * These are getters only, so implementations may compute each read.
	 */
	val isSupported: Boolean

	val isConfigured: Boolean

	val isConnected: Boolean

}
