package ch.evvarix.nfcapp.model.ui;

import android.content.Context;

import y3.c_2;
import y3.f_2;

public final class UiEnvironmentFactory implements c_2<UnitStrings> {
    private final f_2<Context> contextProvider;

    public UiEnvironmentFactory(f_2<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public UnitStrings get() {
        return provide(contextProvider.get());
    }

    public static UiEnvironmentFactory create(f_2<Context> contextProvider) {
        return new UiEnvironmentFactory(contextProvider);
    }

    public static UnitStrings provide(Context context) {
        return new UnitStrings(context);
    }
}
