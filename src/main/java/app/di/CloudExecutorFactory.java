package app.di;

import app.device.session.LoginStatusTask;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

import y3.c_2;
import y3.e_2;
import y3.f_2;

/**
 * Despite the class and module method names, this supplies a LoginStatusTask built from the
 * connector factory and three executors.
 */
public final class CloudExecutorFactory implements c_2<LoginStatusTask> {
  private final AppModule module;

  private final f_2<CloudConnectorFactory> factoryProvider;

  private final f_2<ListeningExecutorService> serviceProvider;

  private final f_2<Executor> executorProvider;

  /**
   * Same type as executorProvider, so swapping the two in create or the constructor still compiles
   * but gives each executor the other's role.
   */
  private final f_2<Executor> backgroundExecutorProvider;

  public CloudExecutorFactory(
      AppModule module,
      f_2<CloudConnectorFactory> factoryProvider,
      f_2<ListeningExecutorService> serviceProvider,
      f_2<Executor> executorProvider,
      f_2<Executor> backgroundExecutorProvider) {
    this.module = module;
    this.factoryProvider = factoryProvider;
    this.serviceProvider = serviceProvider;
    this.executorProvider = executorProvider;
    this.backgroundExecutorProvider = backgroundExecutorProvider;
  }

  public static CloudExecutorFactory create(
      AppModule module,
      f_2<CloudConnectorFactory> factoryProvider,
      f_2<ListeningExecutorService> serviceProvider,
      f_2<Executor> executorProvider,
      f_2<Executor> backgroundExecutorProvider) {
    return new CloudExecutorFactory(
        module, factoryProvider, serviceProvider, executorProvider, backgroundExecutorProvider);
  }

  public static LoginStatusTask proxyProvide(
      AppModule instance,
      CloudConnectorFactory factory,
      ListeningExecutorService service,
      Executor executor,
      Executor backgroundExecutor) {
    return e_2.e(
        instance.createCloudConnectorFactory(factory, service, executor, backgroundExecutor));
  }

  @Override
  public LoginStatusTask get() {
    // Providers are queried on every call, left to right, matching the parameter order of
    // createCloudConnectorFactory.
    return proxyProvide(
        module,
        factoryProvider.get(),
        serviceProvider.get(),
        executorProvider.get(),
        backgroundExecutorProvider.get());
  }
}
