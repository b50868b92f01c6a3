/*
 * Declares a contract that reports whether the cloud is available and can be started with a
 * Context.
 */
package ch.evvarix.nfcapp.cloud

import android.content.Context

interface CloudAvailability {
    fun isAvailable(): Boolean
    fun start(context: Context)
}
