// Stand-in for AndroidX Activity's ActivityResultContract (androidx.activity, an AAR that Maven can't put on the
// class path): turns an input into the Intent to start for a result, and the returned code and data into an
// output.
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract<I, O> {

    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);
}
