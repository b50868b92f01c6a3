package ch.evvarix.nfcapp.persistence;

import y3.f_2;

/**
 * Builds a new UpdatedProjectsStore on every get(). The static method gives the same result
 * without a factory instance.
 */
public final class ProjectRepositoryFactory implements y3.c_2<UpdatedProjectsStore> {
  private final f_2<ProjectFileStore> provider;

  public ProjectRepositoryFactory(f_2<ProjectFileStore> provider) {
    this.provider = provider;
  }

  @Override
  public UpdatedProjectsStore get() {
    return provideRepository(provider.get());
  }

  public static ProjectRepositoryFactory create(f_2<ProjectFileStore> provider) {
    return new ProjectRepositoryFactory(provider);
  }

  public static UpdatedProjectsStore provideRepository(ProjectFileStore fileStore) {
    return new UpdatedProjectsStore(fileStore);
  }
}
