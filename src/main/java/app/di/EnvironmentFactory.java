/*
 * Each get() goes through the static proxyProvide into the module, and checkNotNullFromProvides
 * turns a null mapper into an exception instead of handing it on.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.projectsync.DeviceMapper;

/**
 * Supplies DeviceMapper from the module's createDeviceMapper(); the factory has no other
 * dependencies.
 */
public final class EnvironmentFactory implements Factory<DeviceMapper> {
  private final AppModule module;

  public EnvironmentFactory(AppModule module) {
    this.module = module;
  }

  public static EnvironmentFactory create(AppModule module) {
    return new EnvironmentFactory(module);
  }

  public static DeviceMapper proxyProvide(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.createDeviceMapper());
  }

  @Override
  public DeviceMapper get() {
    // Calls the module on every get(); this class keeps no mapper of its own between calls.
    return proxyProvide(this.module);
  }
}
