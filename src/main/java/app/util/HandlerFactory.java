/*
 * Creates a Handler on the given looper whose messages are asynchronous, so synchronization
 * barriers do not hold them back.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

public final class HandlerFactory {

    public static Handler createAsyncHandler(Looper looper) {
        return AsyncHandlerHolder.createAsync(looper);
    }

    private static class AsyncHandlerHolder {
        public static Handler createAsync(Looper looper) {
            return Handler.createAsync(looper);
        }
    }
}
