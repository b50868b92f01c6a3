/*
 * Static helpers that store the login status task and the cloud availability check that
 * VavapStartUpActivity consults in openMainScreen to choose its next screen.
 */
package ch.evvarix.nfcapp.ui.activities;

import app.device.session.LoginStatusTask;

import ch.evvarix.nfcapp.cloud.CloudAvailability;

import dagger.MembersInjector;

public abstract class VavapStartUpActivityInjector implements MembersInjector<VavapStartUpActivity> {
  public static void injectLoginStatusTask(VavapStartUpActivity instance,
      LoginStatusTask loginStatusTask) {
    instance.loginStatusTask = loginStatusTask;
  }

  public static void injectCloudSession(VavapStartUpActivity instance,
      CloudAvailability cloudSession) {
    instance.cloudSession = cloudSession;
  }
}
