/*
 * Resolves five dependencies from providers in get() and hands them, with the module, to
 * proxyProvide. proxyProvide calls AppModule.createCloudRequestBuilder and throws
 * NullPointerException if that returns null. Nothing is cached: each get() queries every provider
 * again, and the module builds a new builder each time. The five dependencies all have different
 * types, so a mix-up in argument order would not compile.
 */
package app.di;

import app.projectsync.DeviceMapper;
import app.projectsync.GpsLocationProvider;
import app.projectsync.SiteStateHolder;
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;
import ch.evvarix.nfcapp.cloud.impl.VavapValueMapper;
import ch.evvarix.nfcapp.persistence.UserStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the CloudRequestBuilder that AppModule.createCloudRequestBuilder builds from the five injected
 * dependencies.
 */
public final class CloudSiteFactory implements Factory<CloudRequestBuilder> {
  private final AppModule module;

  private final Provider<UserStore> userStoreProvider;

  private final Provider<DeviceMapper> deviceMapperProvider;

  private final Provider<SiteStateHolder> siteStateHolderProvider;

  private final Provider<VavapValueMapper> vavapValueMapperProvider;

  /**
   * Unlike the other fields, this name drops the Provider suffix, but it still holds a Provider
   * whose get() is called in get().
   */
  private final Provider<GpsLocationProvider> gpsLocationProvider;

  /**
   * Only stores the providers; none is queried until get().
   */
  public CloudSiteFactory(
      AppModule module,
      Provider<UserStore> userStoreProvider,
      Provider<DeviceMapper> deviceMapperProvider,
      Provider<SiteStateHolder> siteStateHolderProvider,
      Provider<VavapValueMapper> vavapValueMapperProvider,
      Provider<GpsLocationProvider> gpsLocationProvider) {
    this.module = module;
    this.userStoreProvider = userStoreProvider;
    this.deviceMapperProvider = deviceMapperProvider;
    this.siteStateHolderProvider = siteStateHolderProvider;
    this.vavapValueMapperProvider = vavapValueMapperProvider;
    this.gpsLocationProvider = gpsLocationProvider;
  }

  /**
   * Takes the same parameters in the same order as the constructor, with no validation.
   */
  public static CloudSiteFactory create(
      AppModule module,
      Provider<UserStore> userStoreProvider,
      Provider<DeviceMapper> deviceMapperProvider,
      Provider<SiteStateHolder> siteStateHolderProvider,
      Provider<VavapValueMapper> vavapValueMapperProvider,
      Provider<GpsLocationProvider> gpsLocationProvider) {
    return new CloudSiteFactory(
        module,
        userStoreProvider,
        deviceMapperProvider,
        siteStateHolderProvider,
        vavapValueMapperProvider,
        gpsLocationProvider);
  }

  public static CloudRequestBuilder proxyProvide(
      AppModule instance,
      UserStore userStore,
      DeviceMapper deviceMapper,
      SiteStateHolder siteStateHolder,
      VavapValueMapper vavapValueMapper,
      GpsLocationProvider gpsLocationProvider) {
    // Passes the arguments to createCloudRequestBuilder in the order received, which is also the
    // order of the CloudRequestBuilder constructor.
    return Preconditions.checkNotNullFromProvides(
        instance.createCloudRequestBuilder(
            userStore,
            deviceMapper,
            siteStateHolder,
            vavapValueMapper,
            gpsLocationProvider));
  }

  @Override
  public CloudRequestBuilder get() {
    // Arguments are evaluated left to right, so the user store is fetched first and the GPS
    // location provider last.
    return proxyProvide(
        module,
        userStoreProvider.get(),
        deviceMapperProvider.get(),
        siteStateHolderProvider.get(),
        vavapValueMapperProvider.get(),
        gpsLocationProvider.get());
  }
}
