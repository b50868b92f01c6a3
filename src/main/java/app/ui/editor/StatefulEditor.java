package app.ui.editor;

/**
 * An editor of one value that goes through the states of {@link EditorState}.
 */
public interface StatefulEditor {

    enum EditorState {
        /** No value yet. */
        UNINITIALIZED,
        /** Shows the value it was given. */
        INITIALIZED,
        /** Shows a value the user changed. */
        CHANGED,
        /** The user is editing the value. */
        EDITING
    }

    EditorState getEditorState();
}
