package ch.evvarix.nfcapp.profile;

import y3.c_2;
import y3.f_2;

/**
 * Wraps whatever ProfileRegistryProvider is supplied into a new ProfileRegistry on every get().
 */
public final class ProfileRegistryFactory implements c_2<ProfileRegistry> {
  private final f_2<ProfileRegistryProvider> provider;

  public ProfileRegistryFactory(f_2<ProfileRegistryProvider> provider) {
    this.provider = provider;
  }

  @Override
  public ProfileRegistry get() {
    return newRegistry(provider.get());
  }

  public static ProfileRegistryFactory create(f_2<ProfileRegistryProvider> provider) {
    return new ProfileRegistryFactory(provider);
  }

  public static ProfileRegistry newRegistry(ProfileRegistryProvider registryProvider) {
    return new ProfileRegistry(registryProvider);
  }
}
