/*
 * Offers only a static call that asks the module's createView for a DeviceCapabilitiesView and
 * throws if it returns null.
 */
package app.di;

import ch.evvarix.nfcapp.ui.activities.DeviceCapabilitiesView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class LaunchActivityFactory implements Factory<DeviceCapabilitiesView> {
  public static DeviceCapabilitiesView provideLaunchActivity(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.createView());
  }
}
