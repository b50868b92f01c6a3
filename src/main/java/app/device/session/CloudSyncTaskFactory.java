package app.device.session;

import app.device.model.DeviceSession;

import app.device.config.DeviceCommunicator;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

import y3.c_2;
import y3.f_2;

/**
 * Every get() builds a new ConfigReadCommand from the current provider values.
 */
public final class CloudSyncTaskFactory implements c_2<ConfigReadCommand> {
  private final f_2<DeviceCommunicator> serviceProvider;

  private final f_2<DeviceSession> sessionProvider;

  private final f_2<ListeningExecutorService> executorServiceProvider;

  private final f_2<Executor> executorProvider;

  private final f_2<Executor> executor1Provider;

  public CloudSyncTaskFactory(f_2<DeviceCommunicator> serviceProvider,
      f_2<DeviceSession> sessionProvider,
      f_2<ListeningExecutorService> executorServiceProvider,
      f_2<Executor> executorProvider, f_2<Executor> executor1Provider) {
    this.serviceProvider = serviceProvider;
    this.sessionProvider = sessionProvider;
    this.executorServiceProvider = executorServiceProvider;
    this.executorProvider = executorProvider;
    this.executor1Provider = executor1Provider;
  }

  public static CloudSyncTaskFactory create(f_2<DeviceCommunicator> serviceProvider,
      f_2<DeviceSession> sessionProvider,
      f_2<ListeningExecutorService> executorServiceProvider,
      f_2<Executor> executorProvider, f_2<Executor> executor1Provider) {
    return new CloudSyncTaskFactory(serviceProvider, sessionProvider, executorServiceProvider, executorProvider, executor1Provider);
  }

  /**
   * Here session comes before the executors, unlike SessionTaskFactory. executor and executor1
   * share a type, so a swap compiles unnoticed; keep this order in step with ConfigReadCommand's
   * constructor.
   */
  public static ConfigReadCommand newInstance(DeviceCommunicator service, DeviceSession session,
      ListeningExecutorService executorService, Executor executor, Executor executor1) {
    return new ConfigReadCommand(service, session, executorService, executor, executor1);
  }

  @Override
  public ConfigReadCommand get() {
    return newInstance(serviceProvider.get(), sessionProvider.get(), executorServiceProvider.get(), executorProvider.get(), executor1Provider.get());
  }
}
