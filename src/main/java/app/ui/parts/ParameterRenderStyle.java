/*
 * Holds the fixed colours and backgrounds of a parameter row. Only the normal text colour is part
 * of RenderStyle, so a renderer needs this concrete type to reach the error colour and the two
 * backgrounds.
 */
package app.ui.parts;

import android.graphics.drawable.Drawable;

import app.ui.editor.RenderStyle;

/**
 * The style of a parameter row: text colours and the backgrounds of the normal and the error state.
 */
public class ParameterRenderStyle implements RenderStyle {
    private final int textColor;
    private final int errorTextColor;
    /**
     * The getters hand back these same Drawable instances on each call, so every caller shares
     * them.
     */
    private final Drawable normalBackground;
    private final Drawable errorBackground;

    public ParameterRenderStyle(int textColor, int errorTextColor, Drawable normalBackground, Drawable errorBackground) {
        this.textColor = textColor;
        this.errorTextColor = errorTextColor;
        this.normalBackground = normalBackground;
        this.errorBackground = errorBackground;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    /**
     * This is not part of RenderStyle; a caller holding only the interface must cast to reach it.
     */
    public int getErrorTextColor() {
        return errorTextColor;
    }

    public Drawable getNormalBackground() {
        return normalBackground;
    }

    public Drawable getErrorBackground() {
        return errorBackground;
    }
}
