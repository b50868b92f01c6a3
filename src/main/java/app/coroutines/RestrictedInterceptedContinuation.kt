package app.coroutines

import A3.r_2
import H3.d_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

internal class RestrictedInterceptedContinuation(
        completion: Continuation<Any?>,
        context: CoroutineContext
) :
        d_2(completion, context) {

    /**
     * Same as RestrictedContinuation, but built with the completion's non-empty context.
     */
    override fun j(result: Any?): Any? {
        r_2.b(result)
        return result
    }
}
