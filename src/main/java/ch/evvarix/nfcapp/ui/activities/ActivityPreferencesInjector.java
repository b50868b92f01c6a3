/*
 * Static helpers that write application preferences and a device profile factory straight into
 * fields of a StartUpActivity, so those fields must be visible within this package.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;

import dagger.MembersInjector;

public abstract class ActivityPreferencesInjector implements MembersInjector<StartUpActivity> {
  public static void injectApplicationPreferences(StartUpActivity instance,
      ApplicationPreferences applicationPrefs) {
    instance.applicationPrefs = applicationPrefs;
  }

  public static void injectDeviceProfileFactory(StartUpActivity instance,
      DeviceProfileFactory deviceProfileFactory) {
    instance.deviceProfileFactory = deviceProfileFactory;
  }
}
