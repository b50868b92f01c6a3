// Stand-in for AndroidX WorkManager's NetworkType (androidx.work:work-runtime, an AAR that Maven can't put on
// the class path): the network a request needs. The code asks only for CONNECTED; NOT_REQUIRED is the default.
package androidx.work;

public enum NetworkType {
    NOT_REQUIRED,
    CONNECTED
}
