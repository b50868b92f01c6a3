// Stand-in for AndroidX Core's androidx.core.graphics.BlendModeCompat (an AAR, see README): the
// compat blend modes. Only the mode the code uses.
package androidx.core.graphics;

public enum BlendModeCompat {
    SRC_ATOP
}
