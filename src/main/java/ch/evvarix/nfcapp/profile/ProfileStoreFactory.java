/*
 * Dagger factory that creates a new ProfileRepository around the FileLoader obtained from its
 * provider on each get call; provideStore performs that construction for a FileLoader passed in
 * directly.
 */
package ch.evvarix.nfcapp.profile;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProfileStoreFactory implements Factory<ProfileRepository> {
  private final Provider<FileLoader> provider;

  public ProfileStoreFactory(Provider<FileLoader> provider) {
    this.provider = provider;
  }

  @Override
  public ProfileRepository get() {
    return provideStore(provider.get());
  }

  public static ProfileStoreFactory create(Provider<FileLoader> provider) {
    return new ProfileStoreFactory(provider);
  }

  public static ProfileRepository provideStore(FileLoader fileLoader) {
    return new ProfileRepository(fileLoader);
  }
}
