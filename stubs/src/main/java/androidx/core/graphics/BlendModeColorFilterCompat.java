// Stand-in for AndroidX Core's androidx.core.graphics.BlendModeColorFilterCompat (an AAR, see
// README): builds the framework's colour filter for a colour and a compat blend mode.
package androidx.core.graphics;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.ColorFilter;

public final class BlendModeColorFilterCompat {
    private BlendModeColorFilterCompat() {
    }

    public static ColorFilter createBlendModeColorFilterCompat(int color, BlendModeCompat blendModeCompat) {
        return new BlendModeColorFilter(color, BlendMode.valueOf(blendModeCompat.name()));
    }
}
