package values;

import android.widget.AdapterView;

/**
 * The selection listener of a spinner editor; it also knows the value currently selected.
 */
public interface SpinnerValueListener extends AdapterView.OnItemSelectedListener {
    Object getSelectedValue();
}
