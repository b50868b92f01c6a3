/*
 * Captures start, middle and end dimensions from the view's resources once at construction, each
 * as a pixel float from Resources.getDimension, alongside the durations inherited from the base
 * class.
 */
package app.animation;

import android.content.res.Resources;
import android.view.View;

public class TripleDimensionAnimator extends AnimatorBase<View> {
    private final float startDimension;
    private final float middleDimension;
    private final float endDimension;

    public TripleDimensionAnimator(View view) {
        super(view);

        Resources resources = view.getResources();

        this.startDimension = resources.getDimension(w2.d_2.q);
        this.middleDimension = resources.getDimension(w2.d_2.p);
        this.endDimension = resources.getDimension(w2.d_2.r);
    }
}
