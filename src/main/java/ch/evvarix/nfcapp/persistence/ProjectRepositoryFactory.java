/*
 * Dagger factory that builds a new UpdatedProjectsStore around the ProjectFileStore taken from its
 * provider on every get call; provideRepository does the construction for a caller that already
 * holds a ProjectFileStore.
 */
package ch.evvarix.nfcapp.persistence;

import javax.inject.Provider;

public final class ProjectRepositoryFactory implements dagger.internal.Factory<UpdatedProjectsStore> {
  private final Provider<ProjectFileStore> provider;

  public ProjectRepositoryFactory(Provider<ProjectFileStore> provider) {
    this.provider = provider;
  }

  @Override
  public UpdatedProjectsStore get() {
    return provideRepository(provider.get());
  }

  public static ProjectRepositoryFactory create(Provider<ProjectFileStore> provider) {
    return new ProjectRepositoryFactory(provider);
  }

  public static UpdatedProjectsStore provideRepository(ProjectFileStore fileStore) {
    return new UpdatedProjectsStore(fileStore);
  }
}
