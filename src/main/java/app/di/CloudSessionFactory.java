/*
 * On each get(), resolves a CloudReportService and a VersionCheckerConfig from their providers.
 * proxyProvide then has AppModule.createAppVersionChecker build a new checker from them and
 * rejects a null result.
 */
package app.di;

import ch.evvarix.nfcapp.cloud.CloudReportService;
import versioncheck.AppVersionChecker;
import versionconfig.VersionCheckerConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the AppVersionChecker built from the report service and the VersionCheckerConfig, which
 * AppModule.createVersionCheckerConfig makes.
 */
public final class CloudSessionFactory implements Factory<AppVersionChecker> {
  private final AppModule module;

  private final Provider<CloudReportService> cloudReportServiceProvider;

  /**
   * Supplies the config that AppModule.createAppVersionChecker takes as its second argument.
   */
  private final Provider<VersionCheckerConfig> versionCheckerConfigProvider;

  public CloudSessionFactory(
      AppModule module,
      Provider<CloudReportService> cloudReportServiceProvider,
      Provider<VersionCheckerConfig> versionCheckerConfigProvider) {
    this.module = module;
    this.cloudReportServiceProvider = cloudReportServiceProvider;
    this.versionCheckerConfigProvider = versionCheckerConfigProvider;
  }

  public static CloudSessionFactory create(
      AppModule module,
      Provider<CloudReportService> cloudReportServiceProvider,
      Provider<VersionCheckerConfig> versionCheckerConfigProvider) {
    return new CloudSessionFactory(module, cloudReportServiceProvider, versionCheckerConfigProvider);
  }

  public static AppVersionChecker proxyProvide(
      AppModule instance, CloudReportService cloudReportService, VersionCheckerConfig config) {
    // Throws NullPointerException if the module returns null. createAppVersionChecker always
    // constructs a new AppVersionChecker, so a normal call returns that new object.
    return Preconditions.checkNotNullFromProvides(instance.createAppVersionChecker(cloudReportService, config));
  }

  @Override
  public AppVersionChecker get() {
    // The report service is fetched before the config, matching the argument order.
    return proxyProvide(module, cloudReportServiceProvider.get(), versionCheckerConfigProvider.get());
  }
}
