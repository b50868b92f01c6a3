// Stand-in for AndroidX Preference's Preference (androidx.preference, an AAR that Maven can't put on the class
// path): one settings entry, made from a preference XML (android:key, title, summary, enabled, persistent,
// defaultValue). Attached to a PreferenceManager it reads and writes its value in the default SharedPreferences
// under its key: when attached, a stored value is loaded, or else the default value is applied and stored.
// A click runs onClick (the subclass's own action) and then the click listener; subclasses ask the change
// listener before they store a value the user picked. A SummaryProvider, when set, supplies the summary.
// Changes are reported to the PreferenceFragmentCompat that shows the entry.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import java.util.Arrays;

public class Preference {
    private static final int[] ATTRS = sorted(new int[] {
            android.R.attr.key, android.R.attr.title, android.R.attr.summary, android.R.attr.enabled,
            android.R.attr.persistent, android.R.attr.defaultValue});

    private final Context mContext;
    PreferenceManager mPreferenceManager;
    PreferenceGroup mParent;
    int mOrder = Integer.MAX_VALUE;
    private String mKey;
    private CharSequence mTitle;
    private CharSequence mSummary;
    private boolean mEnabled = true;
    private boolean mPersistent = true;
    private Object mDefaultValue;
    private OnPreferenceChangeListener mOnChangeListener;
    private OnPreferenceClickListener mOnClickListener;
    private SummaryProvider mSummaryProvider;

    public Preference(Context context, AttributeSet attrs) {
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            mKey = a.getString(index(ATTRS, android.R.attr.key));
            mTitle = a.getText(index(ATTRS, android.R.attr.title));
            mSummary = a.getText(index(ATTRS, android.R.attr.summary));
            mEnabled = a.getBoolean(index(ATTRS, android.R.attr.enabled), true);
            mPersistent = a.getBoolean(index(ATTRS, android.R.attr.persistent), true);
            int defaultValueIndex = index(ATTRS, android.R.attr.defaultValue);
            if (a.hasValue(defaultValueIndex)) {
                mDefaultValue = onGetDefaultValue(a, defaultValueIndex);
            }
        } finally {
            a.recycle();
        }
    }

    static int[] sorted(int[] attrs) {
        int[] copy = attrs.clone();
        Arrays.sort(copy);
        return copy;
    }

    static int index(int[] sortedAttrs, int attr) {
        return Arrays.binarySearch(sortedAttrs, attr);
    }

    public Context getContext() {
        return mContext;
    }

    public String getKey() {
        return mKey;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        if (!TextUtils.equals(title, mTitle)) {
            mTitle = title;
            notifyChanged();
        }
    }

    public CharSequence getSummary() {
        if (mSummaryProvider != null) {
            return mSummaryProvider.provideSummary(this);
        }
        return mSummary;
    }

    public void setSummary(CharSequence summary) {
        if (mSummaryProvider != null) {
            throw new IllegalStateException("Preference already has a SummaryProvider set.");
        }
        if (!TextUtils.equals(mSummary, summary)) {
            mSummary = summary;
            notifyChanged();
        }
    }

    public final SummaryProvider getSummaryProvider() {
        return mSummaryProvider;
    }

    public final void setSummaryProvider(SummaryProvider summaryProvider) {
        mSummaryProvider = summaryProvider;
        notifyChanged();
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        if (mEnabled != enabled) {
            mEnabled = enabled;
            notifyChanged();
        }
    }

    public void setOnPreferenceChangeListener(OnPreferenceChangeListener onPreferenceChangeListener) {
        mOnChangeListener = onPreferenceChangeListener;
    }

    public void setOnPreferenceClickListener(OnPreferenceClickListener onPreferenceClickListener) {
        mOnClickListener = onPreferenceClickListener;
    }

    /** Runs what a tap on the entry does: the subclass's onClick, then the click listener. */
    public void performClick() {
        if (!isEnabled()) {
            return;
        }
        onClick();
        if (mOnClickListener != null) {
            mOnClickListener.onPreferenceClick(this);
        }
    }

    protected void onClick() {
    }

    /** Asks the change listener whether the new value may be stored. */
    public boolean callChangeListener(Object newValue) {
        return mOnChangeListener == null || mOnChangeListener.onPreferenceChange(this, newValue);
    }

    protected Object onGetDefaultValue(TypedArray a, int index) {
        return null;
    }

    protected void onSetInitialValue(Object defaultValue) {
    }

    void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        mPreferenceManager = preferenceManager;
        if (!shouldPersist() || !getSharedPreferences().contains(mKey)) {
            if (mDefaultValue != null) {
                onSetInitialValue(mDefaultValue);
            }
        } else {
            onSetInitialValue(null);
        }
    }

    SharedPreferences getSharedPreferences() {
        return mPreferenceManager == null ? null : mPreferenceManager.getSharedPreferences();
    }

    boolean shouldPersist() {
        return mPreferenceManager != null && mPersistent && !TextUtils.isEmpty(mKey);
    }

    boolean persistBoolean(boolean value) {
        if (!shouldPersist()) {
            return false;
        }
        getSharedPreferences().edit().putBoolean(mKey, value).apply();
        return true;
    }

    boolean getPersistedBoolean(boolean defaultReturnValue) {
        return shouldPersist() ? getSharedPreferences().getBoolean(mKey, defaultReturnValue) : defaultReturnValue;
    }

    boolean persistString(String value) {
        if (!shouldPersist()) {
            return false;
        }
        getSharedPreferences().edit().putString(mKey, value).apply();
        return true;
    }

    String getPersistedString(String defaultReturnValue) {
        return shouldPersist() ? getSharedPreferences().getString(mKey, defaultReturnValue) : defaultReturnValue;
    }

    void notifyChanged() {
        if (mPreferenceManager != null) {
            mPreferenceManager.notifyPreferencesChanged();
        }
    }

    @Override
    public String toString() {
        CharSequence summary = getSummary();
        return (mTitle != null ? mTitle : "") + (summary != null ? " " + summary : "");
    }

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    public interface SummaryProvider<T extends Preference> {
        CharSequence provideSummary(T preference);
    }
}
