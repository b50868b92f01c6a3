/*
 * Captures a start and an end dimension from the view's resources at construction, as pixel floats
 * from Resources.getDimension, alongside the inherited timing values.
 */
package app.animation;

import android.content.res.Resources;
import android.view.View;

public class DimensionAnimator extends AnimatorBase<View> {
    private final float startDimension;
    private final float endDimension;

    public DimensionAnimator(View view) {
        super(view);

        Resources resources = view.getResources();

        startDimension = resources.getDimension(w2.d_2.n);
        endDimension = resources.getDimension(w2.d_2.o);
    }
}
