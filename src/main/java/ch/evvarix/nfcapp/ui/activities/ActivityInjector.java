/*
 * Static helpers that hand dependencies to a BaseActivity: the status delegate and preferences are
 * written straight into fields, while the event bus goes through setEventBus.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import dagger.MembersInjector;

public abstract class ActivityInjector implements MembersInjector<BaseActivity> {
  public static void injectActionBarHandler(BaseActivity instance, StatusDelegate actionBarHandler) {
    instance.actionBarHandler = actionBarHandler;
  }

  public static void injectPrefs(BaseActivity instance, ApplicationPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectEventBus(BaseActivity instance, com.squareup.otto.Bus eventBus) {
    instance.setEventBus(eventBus);
  }
}
