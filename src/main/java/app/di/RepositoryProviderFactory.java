package app.di;

import ch.evvarix.nfcapp.persistence.SiteProjectRepository;

import com.google.common.util.concurrent.ListeningExecutorService;

import inject.BindingFactory;
import inject.ProvisionChecks;
import app.project.update.LoadDeviceMapTask;

import java.util.concurrent.Executor;

public final class RepositoryProviderFactory implements BindingFactory<LoadDeviceMapTask> {
  /**
   * Static provision only. The caller supplies the repository and all three executors;
   * createUploadService receives them in this order.
   */
  public static LoadDeviceMapTask provideRepository(AppModule instance, SiteProjectRepository store,
      ListeningExecutorService worker, Executor io,
      Executor ui) {
    return ProvisionChecks.checkProvided(instance.createUploadService(store, worker, io, ui));
  }
}
