// Stand-in for dagger-android's AndroidInjector (dagger.android, an AAR that can't be used here):
// members-injects one instance. Factory.create(instance) is how a DispatchingAndroidInjector is
// given an injector for each class.
package dagger.android;

public interface AndroidInjector<T> {

    /** Performs members-injection on instance. */
    void inject(T instance);

    /** Creates an AndroidInjector for one instance. */
    interface Factory<T> {
        AndroidInjector<T> create(T instance);
    }
}
