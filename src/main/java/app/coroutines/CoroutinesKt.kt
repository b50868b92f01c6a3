@file:Suppress("INVISIBLE_REFERENCE")
package app.coroutines

import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.intrinsics.intercepted as stdlibIntercepted
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/**
 * If this is a BaseContinuationImpl, creation is delegated to it. Otherwise the block is wrapped so it runs on
 * receiver when the continuation is first resumed.
 */
public fun <R, T> (suspend R.() -> T).createCoroutine(receiver: R, completion: Continuation<T>): Continuation<Unit> {
    val probeCompletion = probeCoroutineCreated(completion)
    return if (this is BaseContinuationImpl)
        this.create(receiver, probeCompletion)
    else {
        val context = probeCompletion.context
        // This is an identity check, so only the EmptyCoroutineContext object itself selects the
        // variant that takes no context.
        if (context === EmptyCoroutineContext)
            UninterceptedContinuation(probeCompletion as Continuation<Any?>, this, receiver) as Continuation<Unit>
        else
            InterceptedContinuation(probeCompletion as Continuation<Any?>, context, this, receiver) as Continuation<Unit>
    }
}


/**
 * Same context split as createCoroutine, but for a completion wrapper that runs no block.
 */
private fun <T> wrapRestricted(completion: Continuation<T>): Continuation<T> {
    val context = completion.context
    return if (context === EmptyCoroutineContext)
        RestrictedContinuation(completion as Continuation<Any?>) as Continuation<T>
    else
        RestrictedInterceptedContinuation(completion as Continuation<Any?>, context) as Continuation<T>
}

/**
 * Returns this unchanged when it is not a ContinuationImpl or when intercepted() returns null.
 */
public fun <T> Continuation<T>.intercepted(): Continuation<T> =
    ((this as? ContinuationImpl)?.stdlibIntercepted() ?: this) as Continuation<T>

/**
 * Invokes this function directly with a wrapped completion and returns its result.
 */
public fun <R, T> (suspend R.() -> T).startCoroutine(receiver: R, completion: Continuation<T>): Any? {
    // The block runs synchronously within this call, and its raw return value is passed back
    // unchanged.
    val newCompletion = wrapRestricted(probeCoroutineCreated(completion))
    return (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, newCompletion)
}
