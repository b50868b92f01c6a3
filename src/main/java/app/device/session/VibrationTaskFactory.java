package app.device.session;

import android.os.Vibrator;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

import y3.c_2;
import y3.f_2;

/**
 * Every get() builds a new VibrationTask from the current provider values.
 */
public final class VibrationTaskFactory implements c_2<VibrationTask> {
  private final f_2<Vibrator> vibratorProvider;

  private final f_2<ListeningExecutorService> executorServiceProvider;

  private final f_2<Executor> executorProvider;

  private final f_2<Executor> executor1Provider;

  public VibrationTaskFactory(f_2<Vibrator> vibratorProvider,
      f_2<ListeningExecutorService> executorServiceProvider,
      f_2<Executor> executorProvider, f_2<Executor> executor1Provider) {
    this.vibratorProvider = vibratorProvider;
    this.executorServiceProvider = executorServiceProvider;
    this.executorProvider = executorProvider;
    this.executor1Provider = executor1Provider;
  }

  public static VibrationTaskFactory create(f_2<Vibrator> vibratorProvider,
      f_2<ListeningExecutorService> executorServiceProvider,
      f_2<Executor> executorProvider, f_2<Executor> executor1Provider) {
    return new VibrationTaskFactory(vibratorProvider, executorServiceProvider, executorProvider, executor1Provider);
  }

  /**
   * executor and executor1 share a type, so their order is not checked by the compiler. Keep it
   * matching the VibrationTask constructor, which takes the result executor before the error
   * executor.
   */
  public static VibrationTask newInstance(Vibrator vibrator,
      ListeningExecutorService executorService, Executor executor, Executor executor1) {
    return new VibrationTask(vibrator, executorService, executor, executor1);
  }

  @Override
  public VibrationTask get() {
    return newInstance(vibratorProvider.get(), executorServiceProvider.get(), executorProvider.get(), executor1Provider.get());
  }
}
