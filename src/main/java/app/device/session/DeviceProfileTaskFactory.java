/*
 * Builds DeviceSessionController instances for dependency injection. The constructor or create
 * stores six providers, and each get call pulls one value from every provider and passes them to
 * newInstance, which calls the controller's constructor. No instance is cached, so every get
 * yields a new controller built from the providers' current values.
 */
package app.device.session;

import configuration.JavaScriptPreComputer;

import ch.evvarix.nfcapp.profile.DeviceProfileFactory;

import app.device.config.DeviceCommunicator;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DeviceProfileTaskFactory implements Factory<DeviceSessionController> {
  private final Provider<DeviceProfileFactory> profileFactoryProvider;

  private final Provider<DeviceCommunicator> serviceProvider;

  private final Provider<JavaScriptPreComputer> sessionProvider;

  private final Provider<ListeningExecutorService> executorServiceProvider;

  private final Provider<Executor> executorProvider;

  /**
   * Has the same type as executorProvider, so only argument position tells them apart; swapping
   * the two compiles but gives the controller its executors in the wrong roles.
   */
  private final Provider<Executor> executor1Provider;

  public DeviceProfileTaskFactory(Provider<DeviceProfileFactory> profileFactoryProvider,
      Provider<DeviceCommunicator> serviceProvider, Provider<JavaScriptPreComputer> sessionProvider,
      Provider<ListeningExecutorService> executorServiceProvider,
      Provider<Executor> executorProvider, Provider<Executor> executor1Provider) {
    this.profileFactoryProvider = profileFactoryProvider;
    this.serviceProvider = serviceProvider;
    this.sessionProvider = sessionProvider;
    this.executorServiceProvider = executorServiceProvider;
    this.executorProvider = executorProvider;
    this.executor1Provider = executor1Provider;
  }

  public static DeviceProfileTaskFactory create(Provider<DeviceProfileFactory> profileFactoryProvider,
      Provider<DeviceCommunicator> serviceProvider, Provider<JavaScriptPreComputer> sessionProvider,
      Provider<ListeningExecutorService> executorServiceProvider,
      Provider<Executor> executorProvider, Provider<Executor> executor1Provider) {
    return new DeviceProfileTaskFactory(profileFactoryProvider, serviceProvider, sessionProvider, executorServiceProvider, executorProvider, executor1Provider);
  }

  public static DeviceSessionController newInstance(DeviceProfileFactory profileFactory,
      DeviceCommunicator service, JavaScriptPreComputer session,
      ListeningExecutorService executorService, Executor executor, Executor executor1) {
    // Lets callers that already hold the six dependencies build a controller without wrapping them
    // in providers.
    return new DeviceSessionController(profileFactory, service, session, executorService, executor, executor1);
  }

  @Override
  public DeviceSessionController get() {
    // Each provider is queried once per get, in parameter order.
    return newInstance(profileFactoryProvider.get(), serviceProvider.get(), sessionProvider.get(), executorServiceProvider.get(), executorProvider.get(), executor1Provider.get());
  }
}
