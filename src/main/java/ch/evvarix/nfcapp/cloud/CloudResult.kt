/*
 * Wraps an optional result together with a flag marking cloud maintenance.
 */
package ch.evvarix.nfcapp.cloud

class CloudResult<T>(val result: T? = null , val cloudUnderMaintenance: Boolean = false) {
    val isCloudUnderMaintenance: Boolean get() = cloudUnderMaintenance
}
