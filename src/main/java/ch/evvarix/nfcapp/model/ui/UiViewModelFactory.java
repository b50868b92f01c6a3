package ch.evvarix.nfcapp.model.ui;

import y3.c_2;
import y3.f_2;

public final class UiViewModelFactory implements c_2<UiRegistry> {
    private final f_2<UnitStrings> modelProvider;

    public UiViewModelFactory(f_2<UnitStrings> modelProvider) {
        this.modelProvider = modelProvider;
    }

    @Override
    public UiRegistry get() {
        return provide(modelProvider.get());
    }

    public static UiViewModelFactory create(f_2<UnitStrings> modelProvider) {
        return new UiViewModelFactory(modelProvider);
    }

    public static UiRegistry provide(UnitStrings model) {
        return new UiRegistry(model);
    }
}
