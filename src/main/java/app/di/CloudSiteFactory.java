package app.di;

import app.projectsync.DeviceMapper;
import app.projectsync.GpsLocationProvider;
import app.projectsync.SiteStateHolder;
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;
import ch.evvarix.nfcapp.cloud.impl.VavapValueMapper;
import ch.evvarix.nfcapp.persistence.UserStore;

import y3.c_2;
import y3.e_2;
import y3.f_2;

/**
 * Supplies the CloudRequestBuilder that AppModule.createCloudSite builds from the five injected
 * dependencies.
 */
public final class CloudSiteFactory implements c_2<CloudRequestBuilder> {
  private final AppModule module;

  private final f_2<UserStore> userStoreProvider;

  private final f_2<DeviceMapper> deviceMapperProvider;

  private final f_2<SiteStateHolder> siteStateHolderProvider;

  private final f_2<VavapValueMapper> vavapValueMapperProvider;

  private final f_2<GpsLocationProvider> gpsLocationProvider;

  public CloudSiteFactory(
      AppModule module,
      f_2<UserStore> userStoreProvider,
      f_2<DeviceMapper> deviceMapperProvider,
      f_2<SiteStateHolder> siteStateHolderProvider,
      f_2<VavapValueMapper> vavapValueMapperProvider,
      f_2<GpsLocationProvider> gpsLocationProvider) {
    this.module = module;
    this.userStoreProvider = userStoreProvider;
    this.deviceMapperProvider = deviceMapperProvider;
    this.siteStateHolderProvider = siteStateHolderProvider;
    this.vavapValueMapperProvider = vavapValueMapperProvider;
    this.gpsLocationProvider = gpsLocationProvider;
  }

  public static CloudSiteFactory create(
      AppModule module,
      f_2<UserStore> userStoreProvider,
      f_2<DeviceMapper> deviceMapperProvider,
      f_2<SiteStateHolder> siteStateHolderProvider,
      f_2<VavapValueMapper> vavapValueMapperProvider,
      f_2<GpsLocationProvider> gpsLocationProvider) {
    return new CloudSiteFactory(
        module,
        userStoreProvider,
        deviceMapperProvider,
        siteStateHolderProvider,
        vavapValueMapperProvider,
        gpsLocationProvider);
  }

  /**
   * Static entry that takes ready instances instead of providers, so callers that already hold the
   * dependencies can use it without a factory object.
   */
  public static CloudRequestBuilder proxyProvide(
      AppModule instance,
      UserStore userStore,
      DeviceMapper deviceMapper,
      SiteStateHolder siteStateHolder,
      VavapValueMapper vavapValueMapper,
      GpsLocationProvider gpsLocationProvider) {
    return e_2.e(
        instance.createCloudSite(
            userStore,
            deviceMapper,
            siteStateHolder,
            vavapValueMapper,
            gpsLocationProvider));
  }

  @Override
  public CloudRequestBuilder get() {
    // Each call asks all five providers again, in the order written. Nothing is cached here, and
    // any reuse of instances depends on the providers.
    return proxyProvide(
        module,
        userStoreProvider.get(),
        deviceMapperProvider.get(),
        siteStateHolderProvider.get(),
        vavapValueMapperProvider.get(),
        gpsLocationProvider.get());
  }
}
