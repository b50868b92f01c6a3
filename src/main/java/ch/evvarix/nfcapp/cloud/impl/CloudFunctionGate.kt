/*
 * Wraps calls to cloud functions so that they run only while the preferences do not suppress the
 * cloud connection; otherwise the call is skipped and logged at debug level. The preference is
 * read on every call, so a change takes effect at the next invocation.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.ergon.android.util.Logger2.LogTag

class CloudFunctionGate(private val prefs: ApplicationPreferences) {

    companion object {
        private val logger = LogTag(CloudFunctionGate::class.java)
    }

    private fun logSuppressed(cloudFunction: String) {
        logger.debug("Suppressing call of %s because cloud functionality is disabled", cloudFunction)
    }

    fun invokeOrSkip(cloudFunction: () -> Unit) {
        // The lambda's toString serves as its name in the suppression log.
        invokeNamedOrSkip(cloudFunction.toString(), cloudFunction)
    }

    fun <In1> invokeWithArgOrSkip(cloudFunction: (In1) -> Unit, arg1: In1) {
        if (prefs.isCloudConnectionSuppressed) {
            logSuppressed(cloudFunction.toString())
        } else {
            cloudFunction(arg1)
        }
    }

    fun invokeNamedOrSkip(functionName: String, cloudFunction: () -> Unit) {
        if (prefs.isCloudConnectionSuppressed) {
            logSuppressed(functionName)
        } else {
            cloudFunction()
        }
    }

    /**
     * Null means either suppression or a null result from a function whose Out is nullable, and
     * callers cannot tell the two apart.
     */
    fun <In1, Out> invokeForResultOrSkip(cloudFunction: (In1) -> Out, arg1: In1): Out? {
        if (prefs.isCloudConnectionSuppressed) {
            logSuppressed(cloudFunction.toString())
            return null
        }

        return cloudFunction(arg1)
    }
}
