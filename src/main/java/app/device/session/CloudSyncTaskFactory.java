/*
 * Builds ConfigReadCommand instances for dependency injection. The constructor or create stores
 * five providers, and each get call pulls one value from every provider and hands them to
 * newInstance, which calls the command's constructor. Nothing is cached, so every get yields a new
 * command built from whatever the providers return at that moment.
 */
package app.device.session;

import configuration.JavaScriptPreComputer;

import app.device.config.DeviceCommunicator;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CloudSyncTaskFactory implements Factory<ConfigReadCommand> {
  private final Provider<DeviceCommunicator> serviceProvider;

  private final Provider<JavaScriptPreComputer> sessionProvider;

  private final Provider<ListeningExecutorService> executorServiceProvider;

  private final Provider<Executor> executorProvider;

  /**
   * Has the same type as executorProvider, so only position tells them apart; swapping the two in
   * any call here still compiles but gives the command its executors in the wrong roles.
   */
  private final Provider<Executor> executor1Provider;

  public CloudSyncTaskFactory(Provider<DeviceCommunicator> serviceProvider,
      Provider<JavaScriptPreComputer> sessionProvider,
      Provider<ListeningExecutorService> executorServiceProvider,
      Provider<Executor> executorProvider, Provider<Executor> executor1Provider) {
    this.serviceProvider = serviceProvider;
    this.sessionProvider = sessionProvider;
    this.executorServiceProvider = executorServiceProvider;
    this.executorProvider = executorProvider;
    this.executor1Provider = executor1Provider;
  }

  public static CloudSyncTaskFactory create(Provider<DeviceCommunicator> serviceProvider,
      Provider<JavaScriptPreComputer> sessionProvider,
      Provider<ListeningExecutorService> executorServiceProvider,
      Provider<Executor> executorProvider, Provider<Executor> executor1Provider) {
    return new CloudSyncTaskFactory(serviceProvider, sessionProvider, executorServiceProvider, executorProvider, executor1Provider);
  }

  public static ConfigReadCommand newInstance(DeviceCommunicator service, JavaScriptPreComputer session,
      ListeningExecutorService executorService, Executor executor, Executor executor1) {
    return new ConfigReadCommand(service, session, executorService, executor, executor1);
  }

  @Override
  public ConfigReadCommand get() {
    // Arguments follow the command constructor's parameter order.
    return newInstance(serviceProvider.get(), sessionProvider.get(), executorServiceProvider.get(), executorProvider.get(), executor1Provider.get());
  }
}
