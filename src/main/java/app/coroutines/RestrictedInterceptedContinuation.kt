/*
 * Passes a result straight through: a success value is returned for the completion and a failure
 * is rethrown. Unlike RestrictedContinuation it keeps the completion's context.
 */
@file:Suppress("INVISIBLE_REFERENCE")
package app.coroutines

import kotlin.throwOnFailure
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

internal class RestrictedInterceptedContinuation(
        completion: Continuation<Any?>,
        context: CoroutineContext
) :
        ContinuationImpl(completion, context) {

    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.throwOnFailure()
        return result.getOrThrow()
    }
}
