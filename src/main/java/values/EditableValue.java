package values;

import android.view.View;

import app.binding.Validation;
import app.binding.ValueChange;
import app.ui.editor.StateRenderer;
import binding.ConfigurationBinding;

/**
 * A value shown on a configuration screen: a display view and an editor view under one root view,
 * switched between by the {@link SwitchState} posted on the binding.
 */
public interface EditableValue<V> {

    /** Which of the two views is shown. */
    enum SwitchState {
        DISPLAY,
        EDIT
    }

    /** A locked switch keeps the display view. */
    void setSwitchLocked(boolean switchLocked);

    boolean isSwitchable();

    View getDisplayView();

    View getEditorView();

    View getRootView();

    void setStateRenderer(StateRenderer stateRenderer);

    StateRenderer getStateRenderer();

    void onInitBinding(ConfigurationBinding binding);

    /** Called with the name of the property this value was registered for. */
    void onLateBind(ConfigurationBinding binding, String propertyName);

    void onSwitchStateChange(ValueChange<SwitchState> change);

    void onValueChange(ValueChange<V> change);

    void validated(Validation validation);

    /** The view that holds the value views; its touch area can be widened. */
    default View getContainerView() {
        return getRootView();
    }

    /** The view the user taps to start editing. */
    default View getValueView() {
        return getDisplayView();
    }

    /** Whether the editor view is shown. */
    default boolean isEditing() {
        return getEditorView().isShown();
    }
}
