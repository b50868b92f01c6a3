// Stand-in for Material Components' com.google.android.material.resources.MaterialAttributes
// (an AAR that Maven can't put on the class path): resolves theme attributes through the theme.
package com.google.android.material.resources;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public final class MaterialAttributes {
    private MaterialAttributes() {
    }

    /** The attribute's value in the context's theme, or null if the theme does not set it. */
    public static TypedValue resolve(Context context, int attributeResId) {
        TypedValue typedValue = new TypedValue();
        return context.getTheme().resolveAttribute(attributeResId, typedValue, true) ? typedValue : null;
    }

    public static TypedValue resolveTypedValueOrThrow(View componentView, int attributeResId) {
        return resolveTypedValueOrThrow(componentView.getContext(), attributeResId, componentView.getClass().getCanonicalName());
    }

    /** Like {@link #resolve}, but a missing attribute throws IllegalArgumentException naming the component. */
    public static TypedValue resolveTypedValueOrThrow(Context context, int attributeResId, String errorMessageComponent) {
        TypedValue typedValue = resolve(context, attributeResId);
        if (typedValue == null) {
            throw new IllegalArgumentException(String.format(
                    "%1$s requires a value for the %2$s attribute to be set in your app theme.",
                    errorMessageComponent, context.getResources().getResourceName(attributeResId)));
        }
        return typedValue;
    }
}
