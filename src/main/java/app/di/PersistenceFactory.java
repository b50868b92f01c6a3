package app.di;

import ch.evvarix.nfcapp.persistence.ProjectFileStore;
import ch.evvarix.nfcapp.persistence.ProjectOverviewStore;

import inject.BindingFactory;
import inject.BindingProvider;
import inject.ProvisionChecks;

/**
 * Builds ProjectOverviewStore on top of a ProjectFileStore binding.
 */
public final class PersistenceFactory implements BindingFactory<ProjectOverviewStore> {
  private final AppModule module;

  private final BindingProvider<ProjectFileStore> persistenceProvider;

  public PersistenceFactory(AppModule module, BindingProvider<ProjectFileStore> persistenceProvider) {
    this.module = module;
    this.persistenceProvider = persistenceProvider;
  }

  public static PersistenceFactory create(AppModule module, BindingProvider<ProjectFileStore> persistenceProvider) {
    return new PersistenceFactory(module, persistenceProvider);
  }

  public static ProjectOverviewStore proxyProvide(AppModule instance, ProjectFileStore persistence) {
    return ProvisionChecks.checkProvided(instance.createPersistence(persistence));
  }

  @Override
  public ProjectOverviewStore get() {
    // The file store is requested anew on each get(). Whether both stores share one instance
    // depends on how that provider is bound.
    return proxyProvide(this.module, this.persistenceProvider.get());
  }
}
