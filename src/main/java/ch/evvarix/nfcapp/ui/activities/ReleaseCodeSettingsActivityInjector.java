/*
 * Static helpers that hand a ReleaseCodeSettingsActivity its input method and clipboard managers,
 * list adapter and application preferences by writing its fields.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.ClipboardManager;
import android.view.inputmethod.InputMethodManager;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import dagger.MembersInjector;

public abstract class ReleaseCodeSettingsActivityInjector implements MembersInjector<ReleaseCodeSettingsActivity> {
  public static void injectInputMethodManager(ReleaseCodeSettingsActivity instance,
      InputMethodManager inputMethodManager) {
    instance.inputMethodManager = inputMethodManager;
  }

  public static void injectClipboardManager(ReleaseCodeSettingsActivity instance,
      ClipboardManager clipboardManager) {
    instance.clipboardManager = clipboardManager;
  }

  public static void injectListAdapter(ReleaseCodeSettingsActivity instance, Object listAdapter) {
    // The adapter arrives typed as Object and is cast, so passing anything other than a
    // ReleaseCodeAdapter throws ClassCastException here.
    instance.listAdapter = (ReleaseCodeAdapter) listAdapter;
  }

  public static void injectPreferences(ReleaseCodeSettingsActivity instance,
      ApplicationPreferences preferences) {
    instance.preferences = preferences;
  }
}
