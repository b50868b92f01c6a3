package app.di;

import ch.evvarix.nfcapp.cloud.CloudReportService;
import versioncheck.AppVersionChecker;
import versionconfig.VersionCheckerConfig;

import y3.c_2;
import y3.e_2;
import y3.f_2;

/**
 * Supplies the AppVersionChecker built from the report service and the VersionCheckerConfig, which
 * AppModule.createStorage makes.
 */
public final class CloudSessionFactory implements c_2<AppVersionChecker> {
  private final AppModule module;

  private final f_2<CloudReportService> cloudReportServiceProvider;

  private final f_2<VersionCheckerConfig> versionCheckerConfigProvider;

  public CloudSessionFactory(
      AppModule module,
      f_2<CloudReportService> cloudReportServiceProvider,
      f_2<VersionCheckerConfig> versionCheckerConfigProvider) {
    this.module = module;
    this.cloudReportServiceProvider = cloudReportServiceProvider;
    this.versionCheckerConfigProvider = versionCheckerConfigProvider;
  }

  public static CloudSessionFactory create(
      AppModule module,
      f_2<CloudReportService> cloudReportServiceProvider,
      f_2<VersionCheckerConfig> versionCheckerConfigProvider) {
    return new CloudSessionFactory(module, cloudReportServiceProvider, versionCheckerConfigProvider);
  }

  public static AppVersionChecker proxyProvide(
      AppModule instance, CloudReportService cloudReportService, VersionCheckerConfig config) {
    return e_2.e(instance.createCloudSession(cloudReportService, config));
  }

  @Override
  public AppVersionChecker get() {
    // Both providers are asked on each call, report service first, and nothing is kept between
    // calls.
    return proxyProvide(module, cloudReportServiceProvider.get(), versionCheckerConfigProvider.get());
  }
}
