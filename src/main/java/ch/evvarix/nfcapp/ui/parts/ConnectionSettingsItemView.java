/*
 * Shows one selectable connection entry with a radio button, a name field and a battery icon. The
 * entry is either a bound Bluetooth converter or the built-in NFC. Checked state lives in the
 * radio button, and each change to it or to the bound item re-runs updateEditState. That method
 * enables the name field only for a checked item that allows renaming. NameEditHandler remembers
 * the name when the field gains focus and writes back either that name or the confirmed one when
 * focus is lost, so a rename takes effect only through the Done action.
 */
package ch.evvarix.nfcapp.ui.parts;

import util.StringUtils;
import app.ui.ViewUtils;

import bluetooth.BluetoothConverter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.KeyListener;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import ch.evvarix.nfcapp.R;
import ch.ergon.android.util.Logger2;

public class ConnectionSettingsItemView extends FrameLayout implements Checkable {

    private static final Logger2.LogTag log = new Logger2.LogTag(ConnectionSettingsItemView.class);

    private RadioButton radioButton;

    private EditText nameText;

    private ImageView batteryImageView;

    /**
     * This and the next two fields hold the name field's original settings, captured at inflation.
     * updateEditState swaps them for null to lock the field and puts them back to unlock it.
     */
    private Drawable defaultBackground;

    private KeyListener defaultKeyListener;

    private MovementMethod defaultMovementMethod;

    /**
     * This is null while the built-in NFC entry is shown, and updateEditState treats null as not
     * editable.
     */
    private BluetoothConverter item;

    /**
     * A no-op default lets the constructors without a listener run onEditorAction without a null
     * check.
     */
    private NameChangeListener listener = new NameChangeListener() {};

    public interface NameChangeListener {
        default void onNameChanged(BluetoothConverter item, String newName) {}
    }

    /**
     * this(context) inflates the views first; only then is the caller's listener stored.
     */
    public ConnectionSettingsItemView(Context context, NameChangeListener listener) {
        this(context);
        this.listener = listener;
    }

    public ConnectionSettingsItemView(Context context) {
        super(context);
        initViews();
    }

    public ConnectionSettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.connection_settings_item, this);

        radioButton = findViewById(R.id.radio_button);
        nameText = findViewById(R.id.name_text);
        // These must be read before any call to updateEditState, because that method may already
        // have replaced them with null.
        defaultMovementMethod = nameText.getMovementMethod();
        defaultKeyListener = nameText.getKeyListener();
        defaultBackground = nameText.getBackground();
        batteryImageView = findViewById(R.id.battery_image_view);

        NameEditHandler nameEditHandler = new NameEditHandler();
        nameText.setOnFocusChangeListener(nameEditHandler);
        nameText.setOnEditorActionListener(nameEditHandler);
    }

    // the name is only editable for a selected item that allows it
    private void updateEditState() {
        boolean editable = item != null && item.isNameEditable() && isChecked();
        // A null key listener and movement method make the text read-only, and a null background
        // drops the field's edit styling.
        nameText.setMovementMethod(editable ? defaultMovementMethod : null);
        nameText.setKeyListener(editable ? defaultKeyListener : null);
        nameText.setFocusable(editable);
        nameText.setFocusableInTouchMode(editable);
        nameText.setBackground(editable ? defaultBackground : null);
    }

    private void setBatteryLevel(int level) {
        // Battery bands: zero or below shows the power-off icon, 1 to 32 low, 33 to 65 half, 66
        // and above high. For example, 50 shows the half icon.
        if (level <= 0)
            batteryImageView.setImageResource(R.drawable.ic_power_off);
        else if (level < 33)
            batteryImageView.setImageResource(R.drawable.battery_low);
        else if (level < 66)
            batteryImageView.setImageResource(R.drawable.battery_half);
        else
            batteryImageView.setImageResource(R.drawable.battery_high);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back is caught before the keyboard consumes it. Clearing focus makes onFocusChange
        // restore pendingName, so an edit that was not confirmed with Done is dropped.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            nameText.clearFocus();
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * item must be non-null, since its name and battery level are read at once.
     */
    public void bindItem(BluetoothConverter item) {
        this.item = item;
        nameText.setText(item.getName());
        setBatteryLevel(item.getBatteryLevel());
        updateEditState();
    }

    /**
     * Clearing item keeps the name field locked, so the editor-action path that dereferences item
     * cannot run for this entry.
     */
    public void showBuiltInNfc() {
        item = null;
        nameText.setText(R.string.connection_settings_built_in_nfc);
        batteryImageView.setVisibility(View.INVISIBLE);
        updateEditState();
    }

    @Override
    public boolean isChecked() {
        return radioButton.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        // Editability depends on isChecked, so every check change re-evaluates it; toggle does the
        // same.
        radioButton.setChecked(checked);
        updateEditState();
    }

    @Override
    public void toggle() {
        radioButton.toggle();
        updateEditState();
    }

    private class NameEditHandler implements TextView.OnEditorActionListener, View.OnFocusChangeListener {

        /**
         * This is the text the field shows after focus is lost. It is set to the current text when
         * focus arrives and replaced by the confirmed name on Done.
         */
        String pendingName;

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The typed text is limited to 24 characters by StringUtils.truncate before it is
                // compared and reported.
                String newName = StringUtils.truncate(nameText.getText().toString(), 24);
                // The listener fires only for a real change, so confirming an unchanged name
                // reports nothing.
                if (!newName.equals(item.getName()))
                    listener.onNameChanged(item, newName);
                pendingName = newName;
                // Clearing focus runs onFocusChange(false), which writes this truncated name back
                // into the field and hides the keyboard.
                nameText.clearFocus();
            }
            // Returning false leaves the event unconsumed, so the default editor-action handling
            // still runs.
            return false;
        }
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus)
                pendingName = nameText.getText().toString();
            else {
                nameText.setText(pendingName);
                ViewUtils.hideKeyboardForView(view);
            }
        }
    }
}
