/*
 * Builds a SiteProjectRepository from a ProjectFileStore and a SiteSerialization by passing both
 * into the module's createSiteStore. The two providers are stored at construction; get() resolves
 * the file store first and the serialization second, then calls the static proxyProvide, which
 * throws through checkNotNullFromProvides if the module yields null.
 */
package app.di;

import ch.evvarix.cloud.sitemodel.SiteSerialization;
import ch.evvarix.nfcapp.persistence.ProjectFileStore;
import ch.evvarix.nfcapp.persistence.SiteProjectRepository;

import dagger.internal.Factory;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class SiteRepositoryFactory implements Factory<SiteProjectRepository> {
  private final AppModule module;

  private final Provider<ProjectFileStore> databaseProvider;

  private final Provider<SiteSerialization> serializationProvider;

  public SiteRepositoryFactory(AppModule module, Provider<ProjectFileStore> databaseProvider,
      Provider<SiteSerialization> serializationProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
    this.serializationProvider = serializationProvider;
  }

  public static SiteRepositoryFactory create(AppModule module,
      Provider<ProjectFileStore> databaseProvider, Provider<SiteSerialization> serializationProvider) {
    return new SiteRepositoryFactory(module, databaseProvider, serializationProvider);
  }

  /**
   * Argument order is file store then serialization, matching createSiteStore; the two types
   * differ, so swapping them would not compile.
   */
  public static SiteProjectRepository proxyProvide(AppModule instance,
      ProjectFileStore presistence, SiteSerialization serialization) {
    return Preconditions.checkNotNullFromProvides(instance.createSiteStore(presistence, serialization));
  }

  @Override
  public SiteProjectRepository get() {
    // Both providers are asked again on every call, so each get() builds through the module anew.
    return proxyProvide(this.module, this.databaseProvider.get(), this.serializationProvider.get());
  }
}
