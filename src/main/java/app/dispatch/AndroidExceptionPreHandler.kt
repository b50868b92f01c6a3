/*
 * Supplies a coroutine context element, registered under the CoroutineExceptionHandler key, whose
 * handleException ignores every exception it receives.
 */
package app.dispatch

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class AndroidExceptionPreHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    @Volatile
    private var _preHandler: Any = this

    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
