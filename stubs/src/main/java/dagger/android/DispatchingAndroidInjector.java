// Stand-in for dagger-android's DispatchingAndroidInjector (dagger.android, an AAR that can't be
// used here): injects an instance through the injector factory registered for its concrete class.
package dagger.android;

import java.util.Map;

import javax.inject.Provider;

public final class DispatchingAndroidInjector<T> implements AndroidInjector<T> {

    private final Map<Class<?>, Provider<AndroidInjector.Factory<?>>> injectorFactories;

    /**
     * @param injectorFactories one entry per concrete class (a subclass needs its own entry)
     */
    public DispatchingAndroidInjector(
            Map<Class<?>, Provider<AndroidInjector.Factory<?>>> injectorFactories) {
        this.injectorFactories = injectorFactories;
    }

    /**
     * Looks up the factory for instance.getClass(), creates an injector for instance with it and
     * injects instance.
     *
     * @throws IllegalArgumentException if no factory is registered for that class
     */
    @SuppressWarnings("unchecked")
    @Override
    public void inject(T instance) {
        Provider<AndroidInjector.Factory<?>> factoryProvider =
                injectorFactories.get(instance.getClass());
        if (factoryProvider == null) {
            throw new IllegalArgumentException(
                    "No injector factory bound for " + instance.getClass());
        }
        AndroidInjector.Factory<T> factory = (AndroidInjector.Factory<T>) factoryProvider.get();
        factory.create(instance).inject(instance);
    }
}
