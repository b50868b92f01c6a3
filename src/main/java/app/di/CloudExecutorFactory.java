/*
 * Holds the module and four providers. get() pulls one value from each provider, then proxyProvide
 * calls the module's builder and rejects a null result. The two Executor providers share a type,
 * so only the order of the constructor's arguments decides which one becomes executor and which
 * becomes backgroundExecutor.
 */
package app.di;

import app.device.session.LoginStatusTask;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a LoginStatusTask built from the connector factory and three executors through
 * AppModule.createLoginStatusTask.
 */
public final class CloudExecutorFactory implements Factory<LoginStatusTask> {
  private final AppModule module;

  private final Provider<CloudConnectorFactory> factoryProvider;

  private final Provider<ListeningExecutorService> serviceProvider;

  private final Provider<Executor> executorProvider;

  /**
   * Kept apart from executorProvider only by name. Swapping the two at construction would still
   * compile and would pass the executors in reverse.
   */
  private final Provider<Executor> backgroundExecutorProvider;

  public CloudExecutorFactory(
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
   * Takes the same parameters in the same order as the constructor and performs no checks of its
   * own.
   */
  public static CloudExecutorFactory create(
      AppModule module,
      Provider<CloudConnectorFactory> factoryProvider,
      Provider<ListeningExecutorService> serviceProvider,
      Provider<Executor> executorProvider,
      Provider<Executor> backgroundExecutorProvider) {
    return new CloudExecutorFactory(
        module, factoryProvider, serviceProvider, executorProvider, backgroundExecutorProvider);
  }

  public static LoginStatusTask proxyProvide(
      AppModule instance,
      CloudConnectorFactory factory,
      ListeningExecutorService service,
      Executor executor,
      Executor backgroundExecutor) {
    // A null task from the module ends here with a NullPointerException. The module's method
    // builds a new LoginStatusTask, so a normal return is never null.
    return Preconditions.checkNotNullFromProvides(
        instance.createLoginStatusTask(factory, service, executor, backgroundExecutor));
  }

  @Override
  public LoginStatusTask get() {
    // Providers are queried on every call, left to right, matching the parameter order of
    // createLoginStatusTask.
    return proxyProvide(
        module,
        factoryProvider.get(),
        serviceProvider.get(),
        executorProvider.get(),
        backgroundExecutorProvider.get());
  }
}
