// Stand-in for AndroidX Activity's OnBackPressedDispatcher (androidx.activity, an AAR that Maven can't put on the
// class path). The code registers no callbacks of its own, so onBackPressed() runs the fallback it was built
// with: ComponentActivity's, which is Activity.onBackPressed() (finishes the activity).
package androidx.activity;

public final class OnBackPressedDispatcher {
    private final Runnable mFallbackOnBackPressed;

    public OnBackPressedDispatcher(Runnable fallbackOnBackPressed) {
        mFallbackOnBackPressed = fallbackOnBackPressed;
    }

    public void onBackPressed() {
        if (mFallbackOnBackPressed != null) {
            mFallbackOnBackPressed.run();
        }
    }
}
