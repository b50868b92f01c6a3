package app.di;

import com.google.common.util.concurrent.ListeningExecutorService;

import inject.BindingFactory;
import inject.ProvisionChecks;
import app.projectsync.ProjectSyncManager;
import app.project.update.ProjectUpdater;

import java.util.concurrent.Executor;

public final class CloudServiceFactory2 implements BindingFactory<ProjectUpdater> {
  /**
   * Static provision only. The caller passes the sync manager and all three executors, in
   * createSiteService's parameter order.
   */
  public static ProjectUpdater provideCloudService(AppModule instance, ProjectSyncManager manager,
      ListeningExecutorService worker, Executor io, Executor ui) {
    return ProvisionChecks.checkProvided(instance.createSiteService(manager, worker, io, ui));
  }
}
