@file:JvmName("AndroidDispatchers")

package app.dispatch

import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

// null when no handler for the main looper can be created
@JvmField
val main: HandlerDispatcher? = try {
    // true requests an asynchronous handler; any failure while building it leaves main null.
    HandlerContext(createHandler(Looper.getMainLooper(), true))
} catch (e: Throwable) {
    null
}

fun createHandler(looper: Looper, async: Boolean): Handler {
    // Handler.createAsync is reached through reflection; if the method is absent,
    // getDeclaredMethod throws to the caller.
    return if (async) {
        val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
        // If result === null, the cast throws here at runtime, fast-failing
        method(null, looper) as Handler
    } else {
        Handler(looper)
    }
}
