/*
 * Static helpers that hand a ConfigurationActivity its preferences, UI, exporter, input method
 * manager, cloud connector factory and two menu helpers, each by writing one field directly.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.view.inputmethod.InputMethodManager;

import app.ui.parts.ConfigurationExporter;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;

import dagger.MembersInjector;

public abstract class ConfigurationActivityInjector implements MembersInjector<ConfigurationActivity> {
  public static void injectApplicationPreferences(ConfigurationActivity instance,
      ApplicationPreferences applicationPrefs) {
    instance.applicationPrefs = applicationPrefs;
  }

  /**
   * The UI arrives wrapped in dagger.Lazy, so the ConfigurationUi is not created until the
   * activity first calls get() on it, and later calls return that same instance.
   */
  public static void injectUi(ConfigurationActivity instance, dagger.Lazy<ConfigurationUi> ui) {
    instance.ui = ui;
  }

  public static void injectTextExtractor(ConfigurationActivity instance,
      ConfigurationExporter textExtractor) {
    instance.textExtractor = textExtractor;
  }

  public static void injectInputMethodManager(ConfigurationActivity instance,
      InputMethodManager inputMethodManager) {
    instance.inputMethodManager = inputMethodManager;
  }

  public static void injectCloudConnector(ConfigurationActivity instance,
      CloudConnectorFactory cloudConnector) {
    instance.cloudConnector = cloudConnector;
  }

  /**
   * The field named loginHandler receives a CloudMenuHelper, and configurableMenuOptionDelegate
   * below receives a ConfigurationMenuHelper.
   */
  public static void injectLoginHandler(ConfigurationActivity instance,
      CloudMenuHelper loginHandler) {
    instance.loginHandler = loginHandler;
  }

  public static void injectConfigurableMenuOptionDelegate(ConfigurationActivity instance,
      ConfigurationMenuHelper configurableMenuOptionDelegate) {
    instance.configurableMenuOptionDelegate = configurableMenuOptionDelegate;
  }
}
