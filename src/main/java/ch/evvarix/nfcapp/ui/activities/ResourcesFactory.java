package ch.evvarix.nfcapp.ui.activities;

import android.content.res.Resources;

/**
 * Produces TouchAreaExpander, not Resources. get() reads the provider on each call and builds a
 * new instance every time.
 */
public final class ResourcesFactory implements y3.c_2<TouchAreaExpander> {
  private final y3.f_2<Resources> resourcesProvider;

  public ResourcesFactory(y3.f_2<Resources> resourcesProvider) {
    this.resourcesProvider = resourcesProvider;
  }

  @Override
  public TouchAreaExpander get() {
    return newInstance(resourcesProvider.get());
  }

  public static ResourcesFactory create(y3.f_2<Resources> resourcesProvider) {
    return new ResourcesFactory(resourcesProvider);
  }

  public static TouchAreaExpander newInstance(Resources resources) {
    return new TouchAreaExpander(resources);
  }
}
