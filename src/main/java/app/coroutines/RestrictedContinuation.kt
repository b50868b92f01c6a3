@file:Suppress("INVISIBLE_REFERENCE")
package app.coroutines

import kotlin.throwOnFailure
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.Continuation

internal class RestrictedContinuation(completion: Continuation<Any?>) :
    RestrictedContinuationImpl(completion) {

    /**
     * Keeps no label. The result goes through throwOnFailure and is returned unchanged.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.throwOnFailure()
        return result.getOrThrow()
    }
}
