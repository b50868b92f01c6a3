// Stand-in for AndroidX Preference's PreferenceGroup (androidx.preference, an AAR that Maven can't put on the
// class path): a Preference holding others. Children keep the order in which they were first added (a child
// removed and added again goes back to its place); adding attaches the child to the group's PreferenceManager
// (loading its stored or default value); findPreference searches by key through nested groups; removePreference
// takes out a direct child.
package androidx.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceGroup extends Preference {
    private final List<Preference> mPreferences = new ArrayList<>();
    private int mCurrentPreferenceOrder;

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPreferenceCount() {
        return mPreferences.size();
    }

    public Preference getPreference(int index) {
        return mPreferences.get(index);
    }

    public boolean addPreference(Preference preference) {
        if (mPreferences.contains(preference)) {
            return true;
        }
        if (preference.mParent != null && preference.mParent != this) {
            throw new IllegalStateException("This preference already has a parent. You must remove the existing"
                    + " parent before assigning a new one.");
        }
        if (preference.mOrder == Integer.MAX_VALUE) {
            preference.mOrder = mCurrentPreferenceOrder++;
        }
        int position = mPreferences.size();
        while (position > 0 && mPreferences.get(position - 1).mOrder > preference.mOrder) {
            position--;
        }
        mPreferences.add(position, preference);
        preference.mParent = this;
        if (mPreferenceManager != null) {
            preference.onAttachedToHierarchy(mPreferenceManager);
        }
        notifyChanged();
        return true;
    }

    public boolean removePreference(Preference preference) {
        boolean removed = mPreferences.remove(preference);
        if (removed) {
            preference.mParent = null;
            notifyChanged();
        }
        return removed;
    }

    @SuppressWarnings("unchecked")
    public <T extends Preference> T findPreference(CharSequence key) {
        if (key == null) {
            throw new IllegalArgumentException("Key cannot be null");
        }
        if (TextUtils.equals(getKey(), key)) {
            return (T) this;
        }
        for (Preference preference : mPreferences) {
            if (TextUtils.equals(preference.getKey(), key)) {
                return (T) preference;
            }
            if (preference instanceof PreferenceGroup) {
                T found = ((PreferenceGroup) preference).findPreference(key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        for (Preference preference : mPreferences) {
            preference.onAttachedToHierarchy(preferenceManager);
        }
    }
}
