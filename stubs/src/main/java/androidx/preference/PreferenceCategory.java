// Stand-in for AndroidX Preference's PreferenceCategory (androidx.preference, an AAR that Maven can't put on the
// class path): a titled section of preferences; PreferenceFragmentCompat shows its title as a header above its
// children.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceCategory extends PreferenceGroup {

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
