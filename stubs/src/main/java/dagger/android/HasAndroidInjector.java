// Stand-in for dagger-android's HasAndroidInjector (dagger.android, an AAR that can't be used here):
// an object (application, activity) that hands out the injector for the objects it hosts.
package dagger.android;

public interface HasAndroidInjector {

    /** Returns the injector for the objects this one hosts. */
    AndroidInjector<Object> androidInjector();
}
