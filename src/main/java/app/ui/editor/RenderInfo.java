/*
 * Holds one fixed snapshot of what a StateRenderer draws: the editor's state, the validation state
 * and the message. All three are set at construction and only read back.
 */
package app.ui.editor;

import app.binding.Validation;

/**
 * What a {@link StateRenderer} draws: the editor state, the validation state and its message.
 */
public final class RenderInfo {
    private final StatefulEditor.EditorState editorState;
    private final Validation.State validationState;
    private final CharSequence message;

    /**
     * No argument is checked, so a null passes straight through to whatever renders it.
     */
    public RenderInfo(StatefulEditor.EditorState editorState, Validation.State validationState, CharSequence message) {
        this.editorState = editorState;
        this.validationState = validationState;
        this.message = message;
    }

    public StatefulEditor.EditorState getEditorState() {
        return editorState;
    }

    public Validation.State getValidationState() {
        return validationState;
    }

    public CharSequence getMessage() {
        return message;
    }
}
