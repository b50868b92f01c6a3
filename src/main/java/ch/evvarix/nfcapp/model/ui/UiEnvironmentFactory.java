/*
 * Dagger-style factory for UnitStrings. get takes the current Context from the provider, and
 * provide wraps it in a new UnitStrings, so every get call yields a separate instance.
 */
package ch.evvarix.nfcapp.model.ui;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class UiEnvironmentFactory implements Factory<UnitStrings> {
    private final Provider<Context> contextProvider;

    public UiEnvironmentFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public UnitStrings get() {
        return provide(contextProvider.get());
    }

    public static UiEnvironmentFactory create(Provider<Context> contextProvider) {
        return new UiEnvironmentFactory(contextProvider);
    }

    public static UnitStrings provide(Context context) {
        return new UnitStrings(context);
    }
}
