// Stand-in for AndroidX Preference's PreferenceScreen (androidx.preference, an AAR that Maven can't put on the
// class path): the root group of a preference XML, shown by PreferenceFragmentCompat.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public final class PreferenceScreen extends PreferenceGroup {

    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
