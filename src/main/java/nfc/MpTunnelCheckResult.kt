package nfc

/**
 * What a check of the tunnel to the device's main processor found.
 */
data class MpTunnelCheckResult(val tunnelState: TunnelState)
