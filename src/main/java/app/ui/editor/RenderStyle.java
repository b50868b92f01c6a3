package app.ui.editor;

/**
 * The colours and backgrounds a {@link StateRenderer} draws a value with.
 */
public interface RenderStyle {
    int getTextColor();
}
