// Stand-in for AndroidX Preference's ListPreference (androidx.preference, an AAR that Maven can't put on the class
// path): a choice among entries (shown texts) and entryValues (stored strings), from android:entries and
// android:entryValues or set by the code. setValue stores the value under the key. A click shows a single-choice
// dialog of the entries; the picked entry's value is offered to the change listener and stored when accepted.
// SimpleSummaryProvider shows the selected entry, or "Not set".
package androidx.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

public class ListPreference extends Preference {
    private static final int[] ATTRS = sorted(new int[] {android.R.attr.entries, android.R.attr.entryValues});

    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;
    private String mValue;
    private boolean mValueSet;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads only android:entries and android:entryValues, where the library also takes their
        // app: forms and app:useSimpleSummaryProvider.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            mEntries = a.getTextArray(index(ATTRS, android.R.attr.entries));
            mEntryValues = a.getTextArray(index(ATTRS, android.R.attr.entryValues));
        } finally {
            a.recycle();
        }
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public void setEntries(CharSequence[] entries) {
        mEntries = entries;
        notifyChanged();
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        mEntryValues = entryValues;
        notifyChanged();
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        boolean changed = !TextUtils.equals(mValue, value);
        if (changed || !mValueSet) {
            mValue = value;
            mValueSet = true;
            persistString(value);
            if (changed) {
                notifyChanged();
            }
        }
    }

    CharSequence getEntry() {
        int index = findIndexOfValue(mValue);
        return index >= 0 && mEntries != null ? mEntries[index] : null;
    }

    int findIndexOfValue(String value) {
        if (value != null && mEntryValues != null) {
            for (int i = mEntryValues.length - 1; i >= 0; i--) {
                if (TextUtils.equals(mEntryValues[i].toString(), value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected void onClick() {
        if (mEntries == null || mEntryValues == null) {
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
        }
        // Builds an AlertDialog right here, where the library's ListPreference, a
        // DialogPreference, has its PreferenceFragmentCompat show a
        // ListPreferenceDialogFragmentCompat.
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setSingleChoiceItems(mEntries, findIndexOfValue(mValue), (dialog, which) -> {
                    dialog.dismiss();
                    String value = mEntryValues[which].toString();
                    if (callChangeListener(value)) {
                        setValue(value);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setValue(getPersistedString((String) defaultValue));
    }

    public static final class SimpleSummaryProvider implements SummaryProvider<ListPreference> {
        private static SimpleSummaryProvider sSimpleSummaryProvider;

        private SimpleSummaryProvider() {
        }

        public static SimpleSummaryProvider getInstance() {
            if (sSimpleSummaryProvider == null) {
                sSimpleSummaryProvider = new SimpleSummaryProvider();
            }
            return sSimpleSummaryProvider;
        }

        @Override
        public CharSequence provideSummary(ListPreference preference) {
            CharSequence entry = preference.getEntry();
            // The library's own "not_set" string.
            return TextUtils.isEmpty(entry) ? "Not set" : entry;
        }
    }
}
