/*
 * Dagger factory that wraps the ProfileRegistryProvider from its provider in a new ProfileRegistry
 * each time get runs; newRegistry offers the same construction to a caller that holds the
 * ProfileRegistryProvider directly.
 */
package ch.evvarix.nfcapp.profile;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProfileRegistryFactory implements Factory<ProfileRegistry> {
  private final Provider<ProfileRegistryProvider> provider;

  public ProfileRegistryFactory(Provider<ProfileRegistryProvider> provider) {
    this.provider = provider;
  }

  @Override
  public ProfileRegistry get() {
    return newRegistry(provider.get());
  }

  public static ProfileRegistryFactory create(Provider<ProfileRegistryProvider> provider) {
    return new ProfileRegistryFactory(provider);
  }

  public static ProfileRegistry newRegistry(ProfileRegistryProvider registryProvider) {
    return new ProfileRegistry(registryProvider);
  }
}
