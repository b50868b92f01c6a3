/*
 * Builds a ProjectOverviewStore by passing a ProjectFileStore from its provider into the module's
 * createPersistence. get() fetches the file store on each call and goes through the static
 * proxyProvide, which can also be called directly with an existing store; a null from the module
 * is rejected by checkNotNullFromProvides.
 */
package app.di;

import ch.evvarix.nfcapp.persistence.ProjectFileStore;
import ch.evvarix.nfcapp.persistence.ProjectOverviewStore;

import dagger.internal.Factory;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class PersistenceFactory implements Factory<ProjectOverviewStore> {
  private final AppModule module;

  private final Provider<ProjectFileStore> persistenceProvider;

  public PersistenceFactory(AppModule module, Provider<ProjectFileStore> persistenceProvider) {
    this.module = module;
    this.persistenceProvider = persistenceProvider;
  }

  public static PersistenceFactory create(AppModule module, Provider<ProjectFileStore> persistenceProvider) {
    return new PersistenceFactory(module, persistenceProvider);
  }

  public static ProjectOverviewStore proxyProvide(AppModule instance, ProjectFileStore persistence) {
    return Preconditions.checkNotNullFromProvides(instance.createPersistence(persistence));
  }

  @Override
  public ProjectOverviewStore get() {
    return proxyProvide(this.module, this.persistenceProvider.get());
  }
}
