package app.device.session;

import app.device.model.DeviceSession;

import ch.evvarix.nfcapp.profile.DeviceProfileFactory;

import app.device.config.DeviceCommunicator;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

import y3.c_2;
import y3.f_2;

/**
 * Every get() builds a new DeviceSessionController; nothing is cached.
 */
public final class DeviceProfileTaskFactory implements c_2<DeviceSessionController> {
  private final f_2<DeviceProfileFactory> profileFactoryProvider;

  private final f_2<DeviceCommunicator> serviceProvider;

  private final f_2<DeviceSession> sessionProvider;

  private final f_2<ListeningExecutorService> executorServiceProvider;

  private final f_2<Executor> executorProvider;

  private final f_2<Executor> executor1Provider;

  public DeviceProfileTaskFactory(f_2<DeviceProfileFactory> profileFactoryProvider,
      f_2<DeviceCommunicator> serviceProvider, f_2<DeviceSession> sessionProvider,
      f_2<ListeningExecutorService> executorServiceProvider,
      f_2<Executor> executorProvider, f_2<Executor> executor1Provider) {
    this.profileFactoryProvider = profileFactoryProvider;
    this.serviceProvider = serviceProvider;
    this.sessionProvider = sessionProvider;
    this.executorServiceProvider = executorServiceProvider;
    this.executorProvider = executorProvider;
    this.executor1Provider = executor1Provider;
  }

  public static DeviceProfileTaskFactory create(f_2<DeviceProfileFactory> profileFactoryProvider,
      f_2<DeviceCommunicator> serviceProvider, f_2<DeviceSession> sessionProvider,
      f_2<ListeningExecutorService> executorServiceProvider,
      f_2<Executor> executorProvider, f_2<Executor> executor1Provider) {
    return new DeviceProfileTaskFactory(profileFactoryProvider, serviceProvider, sessionProvider, executorServiceProvider, executorProvider, executor1Provider);
  }

  /**
   * The argument order must follow the DeviceSessionController constructor: profileFactory first,
   * then service, session and the executors. executor and executor1 share a type, so swapping them
   * compiles but changes which executor does which job.
   */
  public static DeviceSessionController newInstance(DeviceProfileFactory profileFactory,
      DeviceCommunicator service, DeviceSession session,
      ListeningExecutorService executorService, Executor executor, Executor executor1) {
    return new DeviceSessionController(profileFactory, service, session, executorService, executor, executor1);
  }

  @Override
  public DeviceSessionController get() {
    return newInstance(profileFactoryProvider.get(), serviceProvider.get(), sessionProvider.get(), executorServiceProvider.get(), executorProvider.get(), executor1Provider.get());
  }
}
