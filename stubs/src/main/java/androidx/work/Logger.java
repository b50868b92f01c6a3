// Stand-in for AndroidX WorkManager's Logger (androidx.work:work-runtime, an AAR that Maven can't put on the class
// path): the library's own logger, called by the code's copy of WorkManager's network request helpers
// (network/compat). Like the library's default logger, it writes to android.util.Log, under tags prefixed "WM-"
// and cut to Log's 23-character tag limit.
package androidx.work;

import android.util.Log;

public class Logger {

    private static final String TAG_PREFIX = "WM-";
    private static final int MAX_TAG_LENGTH = 23;

    private static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public static String tagWithPrefix(String tag) {
        String prefixed = TAG_PREFIX + tag;
        return prefixed.length() > MAX_TAG_LENGTH ? prefixed.substring(0, MAX_TAG_LENGTH) : prefixed;
    }

    public static Logger get() {
        return INSTANCE;
    }

    public void warning(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
