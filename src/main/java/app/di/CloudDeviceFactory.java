package app.di;

import android.content.Context;

import ch.evvarix.nfcapp.cloud.impl.DeviceConfigurationApplier;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;

import y3.c_2;
import y3.e_2;

/**
 * Only the static proxyProvide is present, so callers must pass the module, context and profile
 * factory themselves.
 */
public final class CloudDeviceFactory implements c_2<DeviceConfigurationApplier> {
  public static DeviceConfigurationApplier proxyProvide(
      AppModule instance, Context context, DeviceProfileFactory deviceProfileFactory) {
    return e_2.e(instance.createCloudDevice(context, deviceProfileFactory));
  }
}
