package ch.evvarix.nfcapp.persistence;

import android.content.Context;

import y3.c_2;
import y3.f_2;

public final class ProjectFileStoreFactory implements c_2<ProjectFileStore> {
    private final f_2<Context> contextProvider;

    public ProjectFileStoreFactory(f_2<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public ProjectFileStore get() {
        return provide(contextProvider.get());
    }

    public static ProjectFileStoreFactory create(f_2<Context> contextProvider) {
        return new ProjectFileStoreFactory(contextProvider);
    }

    public static ProjectFileStore provide(Context context) {
        return new ProjectFileStore(context);
    }
}
