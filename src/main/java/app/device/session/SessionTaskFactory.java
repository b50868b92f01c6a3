/*
 * Builds ConfigWriteCommand instances for dependency injection. The constructor or create stores
 * six providers, and each get call pulls one value from every provider and passes them to
 * newInstance, which calls the command's constructor. No instance is reused, so every get yields a
 * new command built from the providers' current values.
 */
package app.device.session;

import configuration.JavaScriptPreComputer;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import app.device.config.DeviceCommunicator;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SessionTaskFactory implements Factory<ConfigWriteCommand> {
  private final Provider<DeviceCommunicator> serviceProvider;

  private final Provider<ApplicationPreferences> preferencesProvider;

  private final Provider<ListeningExecutorService> executorServiceProvider;

  private final Provider<Executor> executorProvider;

  /**
   * Has the same type as executorProvider, so only argument position tells them apart; swapping
   * the two compiles but hands over the executors in the wrong roles.
   */
  private final Provider<Executor> executor1Provider;

  /**
   * Unlike the other factories here, the JavaScriptPreComputer provider comes last, matching
   * ConfigWriteCommand's parameter order; keep that order in create, newInstance and get.
   */
  private final Provider<JavaScriptPreComputer> sessionProvider;

  public SessionTaskFactory(Provider<DeviceCommunicator> serviceProvider,
      Provider<ApplicationPreferences> preferencesProvider,
      Provider<ListeningExecutorService> executorServiceProvider,
      Provider<Executor> executorProvider, Provider<Executor> executor1Provider,
      Provider<JavaScriptPreComputer> sessionProvider) {
    this.serviceProvider = serviceProvider;
    this.preferencesProvider = preferencesProvider;
    this.executorServiceProvider = executorServiceProvider;
    this.executorProvider = executorProvider;
    this.executor1Provider = executor1Provider;
    this.sessionProvider = sessionProvider;
  }

  public static SessionTaskFactory create(Provider<DeviceCommunicator> serviceProvider,
      Provider<ApplicationPreferences> preferencesProvider,
      Provider<ListeningExecutorService> executorServiceProvider,
      Provider<Executor> executorProvider, Provider<Executor> executor1Provider,
      Provider<JavaScriptPreComputer> sessionProvider) {
    return new SessionTaskFactory(serviceProvider, preferencesProvider, executorServiceProvider, executorProvider, executor1Provider, sessionProvider);
  }

  public static ConfigWriteCommand newInstance(DeviceCommunicator service,
      ApplicationPreferences preferences, ListeningExecutorService executorService,
      Executor executor, Executor executor1, JavaScriptPreComputer session) {
    return new ConfigWriteCommand(service, preferences, executorService, executor, executor1, session);
  }

  @Override
  public ConfigWriteCommand get() {
    return newInstance(serviceProvider.get(), preferencesProvider.get(), executorServiceProvider.get(), executorProvider.get(), executor1Provider.get(), sessionProvider.get());
  }
}
