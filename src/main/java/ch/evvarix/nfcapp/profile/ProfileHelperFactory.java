/*
 * Stateless Dagger factory that returns a new ProfileBuilder on every get call; the lazily
 * initialised holder class keeps one shared factory instance for getInstance.
 */
package ch.evvarix.nfcapp.profile;

import dagger.internal.Factory;

public final class ProfileHelperFactory implements Factory<ProfileBuilder> {
  @Override
  public ProfileBuilder get() {
    return newHelper();
  }

  public static ProfileHelperFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static ProfileBuilder newHelper() {
    return new ProfileBuilder();
  }

  private static final class InstanceHolder {
    static final ProfileHelperFactory INSTANCE = new ProfileHelperFactory();
  }
}
