/*
 * Same two-step state machine as InterceptedContinuation, but on the restricted base, which
 * createCoroutine uses when the completion's context is EmptyCoroutineContext. The first resume
 * invokes the block with this as its continuation, the second returns the block's result, and any
 * later one throws.
 */
@file:Suppress("INVISIBLE_REFERENCE")
package app.coroutines

import kotlin.throwOnFailure
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.Continuation

internal class UninterceptedContinuation<P,T>(
    completion: Continuation<Any?>,
    private val block: suspend P.() -> T,
    private val receiver: P
) : RestrictedContinuationImpl(completion) {

    /**
     * Moves from 0 to 1 to 2, one step per resume.
     */
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? = when (label) {
        0 -> {
            label = 1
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
