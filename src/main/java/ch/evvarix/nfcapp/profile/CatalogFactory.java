package ch.evvarix.nfcapp.profile;

import y3.c_2;
import y3.f_2;

/**
 * Each get() builds a new ErrorCodes over the ProfileRegistry its source yields.
 */
public final class CatalogFactory implements c_2<ErrorCodes> {
  private final f_2<ProfileRegistry> provider;

  public CatalogFactory(f_2<ProfileRegistry> provider) {
    this.provider = provider;
  }

  @Override
  public ErrorCodes get() {
    return newCatalog(provider.get());
  }

  public static CatalogFactory create(f_2<ProfileRegistry> provider) {
    return new CatalogFactory(provider);
  }

  public static ErrorCodes newCatalog(ProfileRegistry registry) {
    return new ErrorCodes(registry);
  }
}
