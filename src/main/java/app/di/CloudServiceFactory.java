package app.di;

import app.device.session.CloudDeviceInfoTask;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

import y3.c_2;
import y3.e_2;
import y3.f_2;

/**
 * Same dependency shape as CloudExecutorFactory, but this supplies a CloudDeviceInfoTask through
 * AppModule.createCloudService.
 */
public final class CloudServiceFactory implements c_2<CloudDeviceInfoTask> {
  private final AppModule module;

  private final f_2<CloudConnectorFactory> factoryProvider;

  private final f_2<ListeningExecutorService> serviceProvider;

  private final f_2<Executor> executorProvider;

  /**
   * Same type as executorProvider, so swapping the two in create or the constructor still compiles
   * but gives each executor the other's role.
   */
  private final f_2<Executor> backgroundExecutorProvider;

  public CloudServiceFactory(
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

  public static CloudServiceFactory create(
      AppModule module,
      f_2<CloudConnectorFactory> factoryProvider,
      f_2<ListeningExecutorService> serviceProvider,
      f_2<Executor> executorProvider,
      f_2<Executor> backgroundExecutorProvider) {
    return new CloudServiceFactory(
        module, factoryProvider, serviceProvider, executorProvider, backgroundExecutorProvider);
  }

  public static CloudDeviceInfoTask proxyProvide(
      AppModule instance,
      CloudConnectorFactory factory,
      ListeningExecutorService service,
      Executor executor,
      Executor backgroundExecutor) {
    return e_2.e(instance.createCloudService(factory, service, executor, backgroundExecutor));
  }

  @Override
  public CloudDeviceInfoTask get() {
    // All four providers are asked anew on each call, in parameter order.
    return proxyProvide(
        module,
        factoryProvider.get(),
        serviceProvider.get(),
        executorProvider.get(),
        backgroundExecutorProvider.get());
  }
}
