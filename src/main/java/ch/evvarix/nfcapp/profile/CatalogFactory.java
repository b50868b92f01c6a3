/*
 * Dagger factory that creates a new ErrorCodes from the ProfileRegistry its provider yields, once
 * per get call; newCatalog does the same from a registry passed in directly.
 */
package ch.evvarix.nfcapp.profile;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CatalogFactory implements Factory<ErrorCodes> {
  private final Provider<ProfileRegistry> provider;

  public CatalogFactory(Provider<ProfileRegistry> provider) {
    this.provider = provider;
  }

  @Override
  public ErrorCodes get() {
    return newCatalog(provider.get());
  }

  public static CatalogFactory create(Provider<ProfileRegistry> provider) {
    return new CatalogFactory(provider);
  }

  public static ErrorCodes newCatalog(ProfileRegistry registry) {
    return new ErrorCodes(registry);
  }
}
