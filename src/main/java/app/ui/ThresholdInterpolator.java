package app.ui;

import android.view.animation.Interpolator;

/**
 * An interpolator where the change over time happens after a given threshold.
 * <p>
 * It is very much identical to a step interpolator, except that the middle step can be configured.
 *
 */
public class ThresholdInterpolator implements Interpolator {
	/**
	 * The output jumps from 0 to 1 at this input.
	 */
	private final float threshold;

	public ThresholdInterpolator() {
		this(0.5f);
	}

	public ThresholdInterpolator(float threshold) {
		this.threshold = threshold;
	}

	@Override
	public float getInterpolation(float input) {
		// Input equal to the threshold already yields 1. With 0.5, an input of 0.49 gives 0 and
		// 0.5 gives 1.
		return (input < threshold) ? 0 : 1.0f;
	}

}
