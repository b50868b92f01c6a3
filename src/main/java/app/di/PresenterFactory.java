package app.di;

import presenter.VersionCheckPresenter;
import versioncheck.AppVersionChecker;

import y3.c_2;
import y3.e_2;

/**
 * Only the static proxyProvide is present, so callers pass the AppVersionChecker in directly.
 */
public final class PresenterFactory implements c_2<VersionCheckPresenter> {
  public static VersionCheckPresenter proxyProvide(
      AppModule instance, AppVersionChecker appVersionChecker) {
    return e_2.e(instance.createPresenter(appVersionChecker));
  }
}
