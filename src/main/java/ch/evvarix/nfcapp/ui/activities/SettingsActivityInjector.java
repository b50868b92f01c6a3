/*
 * Static setters that hand dependencies to a ConfigurationWithMessageActivity. The configuration
 * UI arrives as a dagger Lazy, so its instance is only created on the first get(). Preferences and
 * the input method manager go through the activity's setters rather than field writes.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.view.inputmethod.InputMethodManager;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import dagger.MembersInjector;

import dagger.Lazy;

/**
 * Static setters that hand dependencies to the activity's members.
 */
public abstract class SettingsActivityInjector
    implements MembersInjector<ConfigurationWithMessageActivity> {

  public static void injectLazyConfigurationUi(
      ConfigurationWithMessageActivity instance,
      Lazy<ConfigurationUi> lazyConfigurationUi) {
    instance.lazyConfigurationUi = lazyConfigurationUi;
  }

  public static void injectPreferences(
      ConfigurationWithMessageActivity instance,
      ApplicationPreferences applicationPreferences) {
    instance.setApplicationPrefs(applicationPreferences);
  }

  public static void injectInputMethodManager(
      ConfigurationWithMessageActivity instance,
      InputMethodManager inputMethodManager) {
    instance.setInputMethodManager(inputMethodManager);
  }
}
