package ch.evvarix.nfcapp.profile;

import y3.c_2;
import y3.f_2;

/**
 * Each get() creates a new ProfileRepository from the current FileLoader; nothing is cached here.
 */
public final class ProfileStoreFactory implements c_2<ProfileRepository> {
  private final f_2<FileLoader> provider;

  public ProfileStoreFactory(f_2<FileLoader> provider) {
    this.provider = provider;
  }

  @Override
  public ProfileRepository get() {
    return provideStore(provider.get());
  }

  public static ProfileStoreFactory create(f_2<FileLoader> provider) {
    return new ProfileStoreFactory(provider);
  }

  public static ProfileRepository provideStore(FileLoader fileLoader) {
    return new ProfileRepository(fileLoader);
  }
}
