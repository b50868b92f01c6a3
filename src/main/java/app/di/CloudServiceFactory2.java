package app.di;

import com.google.common.util.concurrent.ListeningExecutorService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.projectsync.ProjectSyncManager;
import app.project.update.ProjectUpdater;

import java.util.concurrent.Executor;

public abstract class CloudServiceFactory2 implements Factory<ProjectUpdater> {
  /**
   * Static provision only. The caller passes the sync manager and all three executors, in
   * createProjectUpdater's parameter order.
   */
  public static ProjectUpdater provideCloudService(AppModule instance, ProjectSyncManager manager,
      ListeningExecutorService worker, Executor io, Executor ui) {
    return Preconditions.checkNotNullFromProvides(instance.createProjectUpdater(manager, worker, io, ui));
  }
}
