/*
 * Offers a static helper that has AppModule.createPresenter wrap an AppVersionChecker in a
 * presenter, and throws NullPointerException on a null result.
 */
package app.di;

import presenter.VersionCheckPresenter;
import versioncheck.AppVersionChecker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class PresenterFactory implements Factory<VersionCheckPresenter> {
  public static VersionCheckPresenter proxyProvide(
      AppModule instance, AppVersionChecker appVersionChecker) {
    return Preconditions.checkNotNullFromProvides(instance.createPresenter(appVersionChecker));
  }
}
