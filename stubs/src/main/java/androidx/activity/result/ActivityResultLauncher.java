// Stand-in for AndroidX Activity's ActivityResultLauncher (androidx.activity, an AAR that Maven can't put on the
// class path): returned by ComponentActivity.registerForActivityResult; launch(input) starts the activity the
// contract builds for the input, for a result.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
