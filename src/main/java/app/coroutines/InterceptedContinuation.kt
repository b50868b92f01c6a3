package app.coroutines

import A3.r_2
import H3.d_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

internal class InterceptedContinuation<P,T>(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    private val block: suspend P.() -> T,
    private val receiver: P
) : d_2(completion, context) {

    /**
     * Same states as UninterceptedContinuation: 0 starts the block, 1 returns the resumed result,
     * and any later resume throws IllegalStateException.
     */
    private var label = 0

    override fun j(result: Any?): Any? = when (label) {
        0 -> {
            // Set before the block runs, so a resume during the block already sees state 1.
            label = 1
            r_2.b(result)
            (block as Function2<P, Continuation<Any?>, Any?>).invoke(receiver, this)
        }
        1 -> {
            label = 2
            r_2.b(result)
            result
        }
        else -> throw IllegalStateException("This coroutine had already completed")
    }

}
