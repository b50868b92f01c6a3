/*
 * Fills the two @Inject fields of BaseVavapActivity. injectMembers pulls one value from each
 * provider and writes it through the matching static helper, which other injectors can also call
 * directly.
 */
package ch.evvarix.nfcapp.ui.activities.vavap;

import versioncheck.AppVersionChecker;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class BaseVavapActivityMembersInjector implements MembersInjector<BaseVavapActivity> {
  private final Provider<AppVersionChecker> appVersionCheckerProvider;

  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  public BaseVavapActivityMembersInjector(
      Provider<AppVersionChecker> appVersionCheckerProvider,
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
    this.appVersionCheckerProvider = appVersionCheckerProvider;
    this.androidInjectorProvider = androidInjectorProvider;
  }

  public static MembersInjector<BaseVavapActivity> create(
      Provider<AppVersionChecker> appVersionCheckerProvider,
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
    return new BaseVavapActivityMembersInjector(appVersionCheckerProvider, androidInjectorProvider);
  }

  /**
   * Each call invokes get() on both providers. Whether the activity receives a shared or a fresh
   * instance depends on the scope of the binding behind each provider.
   */
  @Override
  public void injectMembers(BaseVavapActivity instance) {
    injectAppVersionChecker(instance, appVersionCheckerProvider.get());
    injectAndroidInjector(instance, androidInjectorProvider.get());
  }

  public static void injectAppVersionChecker(BaseVavapActivity instance,
      AppVersionChecker appVersionChecker) {
    // These direct writes need access to the package-private @Inject fields, so this class must
    // stay in the activity's package.
    instance.appVersionChecker = appVersionChecker;
  }

  public static void injectAndroidInjector(BaseVavapActivity instance,
      DispatchingAndroidInjector<Object> androidInjector) {
    instance.androidInjector = androidInjector;
  }
}
