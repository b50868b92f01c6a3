package app.theme;


import com.google.android.material.resources.MaterialAttributes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Helpers for resolving and blending theme colors.
 */
public class ColorUtils {

    /**
     * Scale the <code>originalColor</code>'s alpha value by the <code>alphaFactor</code>.
     *
     * @param originalColor The color which alpha value should be scaled.
     * @param alphaFactor The factor, out of 255, by which the alpha value should be scaled.
     * @return A new color which is like the <code>originalColor</code>'s but with scaled alpha value.
     */
    public static int withAlpha(int originalColor, int alphaFactor) {
        final int originalAlpha = Color.alpha(originalColor);
        // Integer division truncates. For example, alpha 200 with factor 128 gives 25600 / 255 =
        // 100. Factor 255 keeps the alpha and 0 makes the color fully transparent.
        final int scaledAlpha = (originalAlpha * alphaFactor) / 255;
        return androidx.core.graphics.ColorUtils.setAlphaComponent(originalColor, scaledAlpha);
    }

    /**
     * Resolve the color with given <code>colorAttr</code> from the theme applied to the <code>context</code> or
     * <code>defaultColor</code> if the resolving was not successful.
     *
     * @param context The context for which a color should be resolved.
     * @param colorAttr The resource ID of a color attribute.
     * @param defaultColor The default color that is returned if the resolving of the color was not successful.
     * @return Either the resolved color or the <code>defaultColor</code>.
     */
    public static int getThemeColorOr(Context context, int colorAttr, int defaultColor) {
        Integer resolvedColor = resolveThemeColor(context, colorAttr);
        // The default is used only when the attribute cannot be resolved. A resolved transparent
        // color (0) is still returned.
        return resolvedColor != null ? resolvedColor : defaultColor;
    }

    /**
     * Resolve the color of the <code>colorAttr</code> from the context.
     *
     * @param context The context for which a color should be resolved.
     * @param colorAttr The resource ID of a color attribute.
     * @param name A name passed along when resolving the attribute.
     * @return The resolved color.
     */
    public static int getColorByName(Context context, int colorAttr, String name) {
        // Unlike getThemeColorOr, there is no fallback here. A missing attribute is handled by the
        // required-resolve helper.
        return resolveTypedValueColor(context, MaterialAttributes.resolveTypedValueOrThrow(context, colorAttr, name));
    }

    /**
     * Resolve the color of the <code>colorAttr</code> from the context of the <code>view</code>.
     *
     * @param view The view for which a color should be resolved.
     * @param colorAttr The resource ID of a color attribute.
     * @return The resolved color.
     */
    public static int getViewColor(View view, int colorAttr) {
        return resolveTypedValueColor(view.getContext(), MaterialAttributes.resolveTypedValueOrThrow(view, colorAttr));
    }

    /**
     * Resolve the color with given <code>colorAttr</code> from the theme applied to the context of the
     * <code>view</code> or <code>defaultColor</code> if the resolving was not successful. It is similar to
     * {@link #getThemeColorOr(Context, int, int)} but takes the context of the <code>view</code> for this purpose.
     *
     * @param view The view for which a color should be resolved.
     * @param colorAttr The resource ID of a color attribute.
     * @param defaultColor The default color that is returned if the resolving of the color was not successful.
     * @return Either the resolved color or the <code>defaultColor</code>.
     */
    public static int getViewColorOr(View view, int colorAttr, int defaultColor) {
        return getThemeColorOr(view.getContext(), colorAttr, defaultColor);
    }

    /**
     * Resolve the color with given <code>colorAttr</code> from the theme applied to the <code>context</code>.
     *
     * @param context The context for which a color should be resolved.
     * @param colorAttr The resource ID of a color attribute.
     * @return Either the resolved color or <code>null</code> if the resolving was not successful.
     */
    public static Integer resolveThemeColor(Context context, int colorAttr) {
        TypedValue colorTypedValue = MaterialAttributes.resolve(context, colorAttr);
        return colorTypedValue != null ? resolveTypedValueColor(context, colorTypedValue) : null;
    }

    /**
     * Resolve the ColorStateList with given <code>colorAttr</code> from the theme applied to the <code>context</code>.
     *
     * @param context The context for which a ColorStateList should be resolved.
     * @param colorAttr The resource ID of a color attribute.
     * @return Either the resolved ColorStateList or <code>null</code> if the resolving was not successful.
     */
    public static ColorStateList resolveThemeColorStateList(Context context, int colorAttr) {
        TypedValue colorTypedValue = MaterialAttributes.resolve(context, colorAttr);
        if (colorTypedValue == null) {
            return null;
        }

        // A resource reference wins over inline data, so a color selector keeps its states. Inline
        // data of 0 counts as unresolved and yields null.
        if (colorTypedValue.resourceId != 0) {
            return ContextCompat.getColorStateList(context, colorTypedValue.resourceId);
        } else if (colorTypedValue.data != 0) {
            return ColorStateList.valueOf(colorTypedValue.data);
        } else {
            return null;
        }
    }

    /**
     * Determines whether a color is or is not a light color, i.e. whether its luminance is above one half.
     *
     * @param color The color to test.
     * @return <code>true</code> when the given <code>color</code> is a light color, <code>false</code> otherwise.
     */
    public static boolean isLightColor(int color) {
        // Color 0 is always reported as not light, whatever its luminance.
        return (color != 0) && (androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5d);
    }

    /**
     * Composites <code>overlayColor</code> over <code>backgroundColor</code>.
     *
     * @param backgroundColor The color in the background.
     * @param overlayColor The color placed over it.
     * @return The combined color.
     */
    public static int blendColors(int backgroundColor, int overlayColor) {
        // compositeColors takes the foreground first.
        return androidx.core.graphics.ColorUtils.compositeColors(overlayColor, backgroundColor);
    }

    /**
     * Blends <code>color1</code> and <code>color2</code> with a given ratio. The <code>color2</code>'s alpha value is
     * scaled by the ratio before blending.
     *
     * @param color1 The source color.
     * @param color2 The color to be blended.
     * @param ratio The mixing ratio in [0..1].
     * @return A color that lies between <code>color1</code> and <code>color2</code>.
     */
    public static int blendColorsByAlpha(int color1, int color2, float ratio) {
        // Only color2's alpha is scaled. For example, alpha 255 at ratio 0.4 becomes round(102.0)
        // = 102, and ratio 0 gives color2 alpha 0.
        return blendColors(color1, androidx.core.graphics.ColorUtils.setAlphaComponent(color2, Math.round(Color.alpha(color2) * ratio)));
    }

    /**
     * Blends two colors using the same ratio as {@link #blendColorsByAlpha(int, int, float)} but these colors are
     * resolved from the view's context.
     *
     * @param view The view to blend colors for.
     * @param prepareColorFrom The attribute ID of the source color.
     * @param prepareColorTo The attribute ID of the color to be blended.
     * @param ratio The mixing ratio in [0..1].
     * @return A color that lies between <code>prepareColorFrom</code> and <code>prepareColorTo</code>.
     */
    public static int blendViewColors(View view, int prepareColorFrom, int prepareColorTo, float ratio) {
        // Both colors use the required lookup, so there is no default if either attribute is
        // missing.
        return blendColorsByAlpha(getViewColor(view, prepareColorFrom), getViewColor(view, prepareColorTo), ratio);
    }

    private static int resolveTypedValueColor(Context context, TypedValue typedValue) {
        // A non-zero resourceId means the attribute points at a color resource; otherwise data
        // holds the color value itself.
        return typedValue.resourceId != 0 ? ContextCompat.getColor(context, typedValue.resourceId) : typedValue.data;
    }

}
