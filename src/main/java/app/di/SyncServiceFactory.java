/*
 * Builds a ProfileCacheLoader from a SiteProjectRepository and three executors by feeding them to
 * the module's createProfileCacheLoader. The constructor keeps the module and four providers;
 * get() resolves the repository, the listening worker, then the io and ui executors, and passes
 * them through the static proxyProvide, which rejects a null result via checkNotNullFromProvides.
 */
package app.di;

import ch.evvarix.nfcapp.persistence.SiteProjectRepository;

import com.google.common.util.concurrent.ListeningExecutorService;

import dagger.internal.Factory;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import app.project.update.ProfileCacheLoader;

import java.util.concurrent.Executor;

public final class SyncServiceFactory implements Factory<ProfileCacheLoader> {
  private final AppModule module;

  private final Provider<SiteProjectRepository> repositoryProvider;

  private final Provider<ListeningExecutorService> executorProvider;

  /**
   * ioExecutorProvider and uiExecutorProvider share the type Provider<Executor>, so create and the
   * constructor must receive them in io-then-ui position; the compiler cannot tell them apart.
   */
  private final Provider<Executor> ioExecutorProvider;

  private final Provider<Executor> uiExecutorProvider;

  public SyncServiceFactory(AppModule module, Provider<SiteProjectRepository> repositoryProvider,
      Provider<ListeningExecutorService> executorProvider, Provider<Executor> ioExecutorProvider,
      Provider<Executor> uiExecutorProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.executorProvider = executorProvider;
    this.ioExecutorProvider = ioExecutorProvider;
    this.uiExecutorProvider = uiExecutorProvider;
  }

  public static SyncServiceFactory create(AppModule module,
      Provider<SiteProjectRepository> repositoryProvider, Provider<ListeningExecutorService> executorProvider,
      Provider<Executor> ioExecutorProvider, Provider<Executor> uiExecutorProvider) {
    return new SyncServiceFactory(module, repositoryProvider, executorProvider, ioExecutorProvider, uiExecutorProvider);
  }

  /**
   * The parameter order (store, worker, io, ui) must match createProfileCacheLoader. Swapping io and
   * ui still compiles but runs the work on the wrong executor.
   */
  public static ProfileCacheLoader proxyProvide(AppModule instance,
      SiteProjectRepository siteStore, ListeningExecutorService worker, Executor io,
      Executor ui) {
    return Preconditions.checkNotNullFromProvides(instance.createProfileCacheLoader(siteStore, worker, io, ui));
  }

  @Override
  public ProfileCacheLoader get() {
    // Each get() calls all four providers again, in field order, and builds a new loader through
    // the module.
    return proxyProvide(this.module, this.repositoryProvider.get(), this.executorProvider.get(), this.ioExecutorProvider.get(), this.uiExecutorProvider.get());
  }
}
