/*
 * Dagger-style factory that builds a new UiRegistry around the UnitStrings the injected provider
 * supplies. The registry therefore gets whatever that provider's binding returns, and nothing is
 * cached between get calls.
 */
package ch.evvarix.nfcapp.model.ui;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class UiViewModelFactory implements Factory<UiRegistry> {
    private final Provider<UnitStrings> modelProvider;

    public UiViewModelFactory(Provider<UnitStrings> modelProvider) {
        this.modelProvider = modelProvider;
    }

    @Override
    public UiRegistry get() {
        return provide(modelProvider.get());
    }

    public static UiViewModelFactory create(Provider<UnitStrings> modelProvider) {
        return new UiViewModelFactory(modelProvider);
    }

    public static UiRegistry provide(UnitStrings model) {
        return new UiRegistry(model);
    }
}
