package app.di;

import ch.evvarix.nfcapp.persistence.SiteProjectRepository;

import com.google.common.util.concurrent.ListeningExecutorService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.project.update.LoadDeviceMapTask;

import java.util.concurrent.Executor;

public abstract class RepositoryProviderFactory implements Factory<LoadDeviceMapTask> {
  /**
   * Static provision only. The caller supplies the repository and all three executors;
   * createLoadDeviceMapTask receives them in this order.
   */
  public static LoadDeviceMapTask provideRepository(AppModule instance, SiteProjectRepository store,
      ListeningExecutorService worker, Executor io,
      Executor ui) {
    return Preconditions.checkNotNullFromProvides(instance.createLoadDeviceMapTask(store, worker, io, ui));
  }
}
