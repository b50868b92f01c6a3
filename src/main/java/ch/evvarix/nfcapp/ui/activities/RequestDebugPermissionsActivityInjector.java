/*
 * Static helper that stores the given ApplicationPreferences directly in the applicationPrefs
 * field of a RequestDebugPermissionsActivity, without a setter.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import dagger.MembersInjector;

public abstract class RequestDebugPermissionsActivityInjector implements MembersInjector<RequestDebugPermissionsActivity> {
  public static void injectApplicationPreferences(RequestDebugPermissionsActivity instance,
      ApplicationPreferences applicationPreferences) {
    instance.applicationPrefs = applicationPreferences;
  }
}
