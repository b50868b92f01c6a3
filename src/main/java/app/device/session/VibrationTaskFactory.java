/*
 * Builds VibrationTask instances for dependency injection. The constructor or create stores four
 * providers, and each get call pulls one value from every provider and passes them through
 * newInstance to the task's constructor. Every get yields a new task.
 */
package app.device.session;

import android.os.Vibrator;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class VibrationTaskFactory implements Factory<VibrationTask> {
  private final Provider<Vibrator> vibratorProvider;

  private final Provider<ListeningExecutorService> executorServiceProvider;

  private final Provider<Executor> executorProvider;

  /**
   * Has the same type as executorProvider, so only argument position tells them apart; swapping
   * the two compiles but gives the task its executors in the wrong roles.
   */
  private final Provider<Executor> executor1Provider;

  public VibrationTaskFactory(Provider<Vibrator> vibratorProvider,
      Provider<ListeningExecutorService> executorServiceProvider,
      Provider<Executor> executorProvider, Provider<Executor> executor1Provider) {
    this.vibratorProvider = vibratorProvider;
    this.executorServiceProvider = executorServiceProvider;
    this.executorProvider = executorProvider;
    this.executor1Provider = executor1Provider;
  }

  public static VibrationTaskFactory create(Provider<Vibrator> vibratorProvider,
      Provider<ListeningExecutorService> executorServiceProvider,
      Provider<Executor> executorProvider, Provider<Executor> executor1Provider) {
    return new VibrationTaskFactory(vibratorProvider, executorServiceProvider, executorProvider, executor1Provider);
  }

  public static VibrationTask newInstance(Vibrator vibrator,
      ListeningExecutorService executorService, Executor executor, Executor executor1) {
    return new VibrationTask(vibrator, executorService, executor, executor1);
  }

  @Override
  public VibrationTask get() {
    return newInstance(vibratorProvider.get(), executorServiceProvider.get(), executorProvider.get(), executor1Provider.get());
  }
}
