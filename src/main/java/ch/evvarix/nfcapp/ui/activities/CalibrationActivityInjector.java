package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.CloudRequestFactory;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;

import dagger.MembersInjector;

/**
 * Dagger member injector for CalibrationActivity. It lives in the activity's package because the
 * activity's calibration, cloud request factory and event log handler are protected.
 */
public abstract class CalibrationActivityInjector implements MembersInjector<CalibrationActivity> {
  public static void injectCalibration(CalibrationActivity instance, Calibration calibration) {
    instance.setCalibration(calibration);
  }

  public static void injectCloudRequestFactory(CalibrationActivity instance,
      CloudRequestFactory cloudRequestFactory) {
    instance.setCloudRequestFactory(cloudRequestFactory);
  }

  public static void injectAssistantEventLogEventHandler(CalibrationActivity instance,
      AssistantEventLogEventHandler assistantEventLogEventHandler) {
    instance.setAssistantEventLogEventHandler(assistantEventLogEventHandler);
  }

  public static void injectProfileFactory(CalibrationActivity instance, DeviceProfileFactory profileFactory) {
    instance.setProfileFactory(profileFactory);
  }
}
