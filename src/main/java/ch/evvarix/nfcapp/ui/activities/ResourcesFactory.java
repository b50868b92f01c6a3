/*
 * Factory that builds TouchAreaExpander instances from Resources supplied by a provider.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.res.Resources;

public final class ResourcesFactory implements dagger.internal.Factory<TouchAreaExpander> {
  private final javax.inject.Provider<Resources> resourcesProvider;

  public ResourcesFactory(javax.inject.Provider<Resources> resourcesProvider) {
    this.resourcesProvider = resourcesProvider;
  }

  @Override
  public TouchAreaExpander get() {
    // Asks the provider for Resources on each call and builds a fresh TouchAreaExpander; nothing
    // is cached, so two calls give two instances.
    return newInstance(resourcesProvider.get());
  }

  public static ResourcesFactory create(javax.inject.Provider<Resources> resourcesProvider) {
    return new ResourcesFactory(resourcesProvider);
  }

  public static TouchAreaExpander newInstance(Resources resources) {
    return new TouchAreaExpander(resources);
  }
}
