/*
 * Keeps the module and four providers. get() asks each provider once, left to right, and passes
 * the results to proxyProvide. proxyProvide calls AppModule.createCloudDeviceInfoTask and throws
 * NullPointerException on a null result. Every get() yields a new CloudDeviceInfoTask, because the
 * module always constructs one.
 */
package app.di;

import app.device.session.CloudDeviceInfoTask;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Same dependency shape as CloudExecutorFactory, but this supplies a CloudDeviceInfoTask through
 * AppModule.createCloudDeviceInfoTask.
 */
public final class CloudServiceFactory implements Factory<CloudDeviceInfoTask> {
  private final AppModule module;

  private final Provider<CloudConnectorFactory> factoryProvider;

  private final Provider<ListeningExecutorService> serviceProvider;

  /**
   * Has the same type as backgroundExecutorProvider, so only the order of the constructor
   * arguments keeps the two executors in their roles.
   */
  private final Provider<Executor> executorProvider;

  private final Provider<Executor> backgroundExecutorProvider;

  public CloudServiceFactory(
      AppModule module,
      Provider<CloudConnectorFactory> factoryProvider,
      Provider<ListeningExecutorService> serviceProvider,
      Provider<Executor> executorProvider,
      Provider<Executor> backgroundExecutorProvider) {
    this.module = module;
    this.factoryProvider = factoryProvider;
    this.serviceProvider = serviceProvider;
    this.executorProvider = executorProvider;
    this.backgroundExecutorProvider = backgroundExecutorProvider;
  }

  /**
   * Mirrors the constructor exactly and validates nothing.
   */
  public static CloudServiceFactory create(
      AppModule module,
      Provider<CloudConnectorFactory> factoryProvider,
      Provider<ListeningExecutorService> serviceProvider,
      Provider<Executor> executorProvider,
      Provider<Executor> backgroundExecutorProvider) {
    return new CloudServiceFactory(
        module, factoryProvider, serviceProvider, executorProvider, backgroundExecutorProvider);
  }

  public static CloudDeviceInfoTask proxyProvide(
      AppModule instance,
      CloudConnectorFactory factory,
      ListeningExecutorService service,
      Executor executor,
      Executor backgroundExecutor) {
    // Forwards executor before backgroundExecutor, the order createCloudDeviceInfoTask declares
    // and then passes on to the task's constructor.
    return Preconditions.checkNotNullFromProvides(instance.createCloudDeviceInfoTask(factory, service, executor, backgroundExecutor));
  }

  @Override
  public CloudDeviceInfoTask get() {
    // The providers are queried again on each call, so this factory caches no task and no
    // dependency.
    return proxyProvide(
        module,
        factoryProvider.get(),
        serviceProvider.get(),
        executorProvider.get(),
        backgroundExecutorProvider.get());
  }
}
