/*
 * Each get() routes through the static proxyProvide into the module's createSiteSerialization, and
 * checkNotNullFromProvides throws on a null result.
 */
package app.di;

import ch.evvarix.cloud.sitemodel.SiteSerialization;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SiteSerializationFactory implements Factory<SiteSerialization> {
  private final AppModule module;

  public SiteSerializationFactory(AppModule module) {
    this.module = module;
  }

  public static SiteSerializationFactory create(AppModule module) {
    return new SiteSerializationFactory(module);
  }

  public static SiteSerialization proxyProvide(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.createSiteSerialization());
  }

  @Override
  public SiteSerialization get() {
    // The module is called on every get(); no instance is kept here.
    return proxyProvide(this.module);
  }
}
