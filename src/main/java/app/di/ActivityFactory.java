/*
 * Passes the given DeviceCapabilitiesView to the module's bindView and returns it as a
 * DeviceCapabilities, throwing through checkNotNullFromProvides if bindView returns null; the
 * abstract class offers only this static call.
 */
package app.di;

import ch.evvarix.nfcapp.ui.activities.DeviceCapabilities;
import ch.evvarix.nfcapp.ui.activities.DeviceCapabilitiesView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class ActivityFactory implements Factory<DeviceCapabilities> {
  public static DeviceCapabilities provideActivity(AppModule instance, DeviceCapabilitiesView activity) {
    return Preconditions.checkNotNullFromProvides(instance.bindView(activity));
  }
}
