// Stand-in for AndroidX Preference's PreferenceFragmentCompat (androidx.preference, an AAR that Maven can't put on
// the class path): a Fragment showing a PreferenceScreen. onCreate makes its PreferenceManager and calls
// onCreatePreferences; addPreferencesFromResource inflates a preference XML into the screen. The view is a
// scrolling list: a header per category, and a row per preference with its title, its summary and, for a
// CheckBoxPreference, a check box; disabled rows are dimmed; a tap runs the preference's performClick. The list
// is rebuilt whenever a preference changes or is added or removed.
package androidx.preference;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

/**
 * Rows are plain views in a ScrollView, cleared and rebuilt in full on every change, where the
 * library binds them through a RecyclerView adapter with themed layouts.
 */
public abstract class PreferenceFragmentCompat extends Fragment {
    private PreferenceManager mPreferenceManager;
    private LinearLayout mList;

    public PreferenceFragmentCompat() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceManager = new PreferenceManager(requireContext());
        mPreferenceManager.mOnPreferencesChanged = this::bindPreferences;
        // rootKey is always null in this stub; the library passes the fragment's root-key
        // argument.
        onCreatePreferences(savedInstanceState, null);
    }

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        ScrollView scrollView = new ScrollView(context);
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mList, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bindPreferences();
        return scrollView;
    }

    public void addPreferencesFromResource(int preferencesResId) {
        setPreferenceScreen(mPreferenceManager.inflateFromResource(requireContext(), preferencesResId,
                getPreferenceScreen()));
    }

    public PreferenceScreen getPreferenceScreen() {
        return mPreferenceManager.getPreferenceScreen();
    }

    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        if (mPreferenceManager.setPreferences(preferenceScreen)) {
            // Rebinds at once, where the library posts the bind to a handler.
            bindPreferences();
        }
    }

    private void bindPreferences() {
        if (mList == null) {
            return;
        }
        mList.removeAllViews();
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            addRows(screen);
        }
    }

    private void addRows(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceCategory) {
                mList.addView(categoryRow(preference));
                addRows((PreferenceGroup) preference);
            } else {
                mList.addView(preferenceRow(preference));
                // Children of a nested group that is not a category are listed inline here, where
                // the library shows a nested PreferenceScreen as one row and keeps its children
                // off this screen.
                if (preference instanceof PreferenceGroup) {
                    addRows((PreferenceGroup) preference);
                }
            }
        }
    }

    private View categoryRow(Preference category) {
        TextView title = text(category.getTitle(), 14);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        int padding = dp(16);
        title.setPadding(padding, dp(24), padding, dp(8));
        return title;
    }

    private View preferenceRow(Preference preference) {
        Context context = requireContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int padding = dp(16);
        row.setPadding(padding, dp(12), padding, dp(12));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(text(preference.getTitle(), 16));
        CharSequence summary = preference.getSummary();
        if (summary != null && summary.length() > 0) {
            TextView summaryView = text(summary, 14);
            summaryView.setAlpha(0.7f);
            texts.addView(summaryView);
        }
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        if (preference instanceof CheckBoxPreference) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setChecked(((CheckBoxPreference) preference).isChecked());
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            row.addView(checkBox);
        }

        boolean enabled = preference.isEnabled();
        row.setEnabled(enabled);
        row.setAlpha(enabled ? 1f : 0.4f);
        if (enabled) {
            row.setOnClickListener(v -> preference.performClick());
        }
        return row;
    }

    private TextView text(CharSequence value, int sizeSp) {
        TextView view = new TextView(requireContext());
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return view;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                requireContext().getResources().getDisplayMetrics()));
    }
}
