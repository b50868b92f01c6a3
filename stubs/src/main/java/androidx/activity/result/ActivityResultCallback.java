// Stand-in for AndroidX Activity's ActivityResultCallback (androidx.activity, an AAR that Maven can't put on the
// class path): receives the parsed result of a launch made through registerForActivityResult.
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
