package app.ui.editor;

/**
 * Draws the state of a value editor (editing, validation message) on its views.
 */
public interface StateRenderer {
    RenderStyle getStyle();

    void render(RenderInfo info);
}
