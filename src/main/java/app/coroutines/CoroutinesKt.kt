package app.coroutines

import H3.a_2
import H3.d_2
import H3.h_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/**
 * If this is an a_2, creation is delegated to it. Otherwise the block is wrapped so it runs on
 * receiver when the continuation is first resumed.
 */
public fun <R, T> (suspend R.() -> T).createCoroutine(receiver: R, completion: Continuation<T>): Continuation<Unit> {
    val probeCompletion = h_2.a(completion)
    return if (this is a_2)
        this.a(receiver, probeCompletion)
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
 * Returns this unchanged when it is not a d_2 or when u() returns null.
 */
public fun <T> Continuation<T>.intercepted(): Continuation<T> =
    ((this as? d_2)?.u() ?: this) as Continuation<T>

/**
 * Invokes this function directly with a wrapped completion and returns its result.
 */
public fun <R, T> (suspend R.() -> T).startCoroutine(receiver: R, completion: Continuation<T>): Any? {
    // The block runs synchronously within this call, and its raw return value is passed back
    // unchanged.
    val newCompletion = wrapRestricted(h_2.a(completion))
    return (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, newCompletion)
}
