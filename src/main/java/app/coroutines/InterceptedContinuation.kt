/*
 * Runs a receiver-style suspend block lazily on a continuation that keeps the completion's
 * non-empty context, so interception can apply. The first resume starts the block with this object
 * as its continuation; the second returns the block's result for the completion; any later resume
 * throws.
 */
@file:Suppress("INVISIBLE_REFERENCE")
package app.coroutines

import kotlin.throwOnFailure
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

internal class InterceptedContinuation<P,T>(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    private val block: suspend P.() -> T,
    private val receiver: P
) : ContinuationImpl(completion, context) {

    /**
     * State of the machine: 0 means not started, 1 means the block is running, 2 means done.
     */
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? = when (label) {
        0 -> {
            label = 1
            // A failed first resume throws here, so the block never starts.
            result.throwOnFailure()
            (block as Function2<P, Continuation<Any?>, Any?>).invoke(receiver, this)
        }
        1 -> {
            label = 2
            result.throwOnFailure()
            result.getOrThrow()
        }
        else -> throw IllegalStateException("This coroutine had already completed")
    }

}
