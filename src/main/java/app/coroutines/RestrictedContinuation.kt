package app.coroutines

import A3.r_2
import H3.j_2
import kotlin.coroutines.Continuation

internal class RestrictedContinuation(completion: Continuation<Any?>) :
    j_2(completion) {

    /**
     * Keeps no label. The result goes through r_2.b and is returned unchanged.
     */
    override fun j(result: Any?): Any? {
        r_2.b(result)
        return result
    }
}
