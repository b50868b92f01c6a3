/*
 * Holds a view together with timing values read once from its context when the object is built.
 * Subclasses can then animate it with medium, short and fast durations, whose fallback values are
 * 300, 150 and 100.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

abstract public class AnimatorBase<V extends View> {
    protected final int mediumDuration;
    protected final int shortDuration;
    protected final int fastDuration;
    protected final V view;
    private final TimeInterpolator interpolator;

    public AnimatorBase(V view) {
        this.view = view;

        Context context = view.getContext();

        // interpolator and durations come from the theme, with fallbacks
        this.interpolator = L2.e_2.g(context, w2.b_2.L, N.a_2.a(0.0f, 0.0f, 0.0f, 1.0f));
        // The durations are final, so they keep the values read here for the life of the animator.
        mediumDuration = L2.e_2.f(context, w2.b_2.B, 300);
        shortDuration = L2.e_2.f(context, w2.b_2.E, 150);
        fastDuration = L2.e_2.f(context, w2.b_2.D, 100);
    }
}
