/*
 * Offers one static call that passes the sync manager, cloud availability, worker executor, then
 * the io and ui executors to the module's createSetDeviceNameTask; a null result throws. io and ui
 * share the type Executor, so a swap would still compile.
 */
package app.di;

import ch.evvarix.nfcapp.cloud.CloudAvailability;

import com.google.common.util.concurrent.ListeningExecutorService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.projectsync.ProjectSyncManager;
import app.project.update.SetDeviceNameTask;

import java.util.concurrent.Executor;

public abstract class ServiceProviderFactory implements Factory<SetDeviceNameTask> {
  public static SetDeviceNameTask provideService(AppModule instance, ProjectSyncManager manager,
      CloudAvailability availability, ListeningExecutorService worker,
      Executor io, Executor ui) {
    return Preconditions.checkNotNullFromProvides(instance.createSetDeviceNameTask(manager, availability, worker, io, ui));
  }
}
