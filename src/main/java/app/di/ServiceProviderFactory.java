package app.di;

import ch.evvarix.nfcapp.cloud.CloudAvailability;

import com.google.common.util.concurrent.ListeningExecutorService;

import inject.BindingFactory;
import inject.ProvisionChecks;
import app.projectsync.ProjectSyncManager;
import app.project.update.SetDeviceNameTask;

import java.util.concurrent.Executor;

public final class ServiceProviderFactory implements BindingFactory<SetDeviceNameTask> {
  /**
   * Static provision only. This class has no fields and no create(), so callers must pass every
   * dependency themselves, both executors included.
   */
  public static SetDeviceNameTask provideService(AppModule instance, ProjectSyncManager manager,
      CloudAvailability availability, ListeningExecutorService worker,
      Executor io, Executor ui) {
    return ProvisionChecks.checkProvided(instance.createSyncService(manager, availability, worker, io, ui));
  }
}
