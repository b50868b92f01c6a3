/*
 * Offers only a static helper. It asks AppModule.createDeviceConfigurationApplier for an applier
 * and throws NullPointerException if the result is null.
 */
package app.di;

import android.content.Context;

import ch.evvarix.nfcapp.cloud.impl.DeviceConfigurationApplier;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class CloudDeviceFactory implements Factory<DeviceConfigurationApplier> {
  public static DeviceConfigurationApplier proxyProvide(
      AppModule instance, Context context, DeviceProfileFactory deviceProfileFactory) {
    return Preconditions.checkNotNullFromProvides(instance.createDeviceConfigurationApplier(context, deviceProfileFactory));
  }
}
