/*
 * Runs device vibrations as a task. vibrate hands a pattern to the inherited execute overload. The
 * protected execute vibrates for a fixed 500 ms when the pattern is null; otherwise it checks the
 * pattern and plays it once.
 */
package app.device.session;

import android.os.Vibrator;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

import app.task.AbstractTask;

import static com.google.common.base.Preconditions.checkArgument;

public class VibrationTask extends AbstractTask<long[], Void> {

    private final Vibrator vibrator;

    public VibrationTask(Vibrator vibrator,
                         ListeningExecutorService serviceExecutor,
                         Executor resultExecutor,
                         Executor errorExecutor) {
        super(false, serviceExecutor, resultExecutor, errorExecutor);
        this.vibrator = vibrator;
    }

    /**
     * Each helper returns a new array, so changing one copy cannot affect later calls. Entries
     * alternate wait and vibrate times: wait 0, buzz 200 ms, pause 100 ms, buzz 200 ms.
     */
    public static long[] doublePulsePattern() {
        return new long[] { 0, 200, 100, 200 };
    }

    public static long[] singlePulsePattern() {
        return new long[] { 0, 200 };
    }

    public static long[] longPulsePattern() {
        return new long[] { 0, 500 };
    }

    /**
     * Vibrates the pattern on the command executor; nobody is told when it is done.
     */
    public void vibrate(long[] pattern) {
        execute(pattern, null);
    }

    @Override
    protected Void execute(long[] pattern) {
        if ( pattern == null ) {
            vibrator.vibrate(500L);
        } else {
            // The first entry is the initial delay and may be 0. Every later period must be
            // positive, so {0, 200} passes and {0, 0} throws IllegalArgumentException.
            checkArgument(pattern.length > 1,
                    "Pattern must at least have length 2");
            for ( int i = 1; i < pattern.length; i++ )
                checkArgument(pattern[i] > 0,
                        "All vibration periods (except first) must be > 0ms");
            // A repeat index of -1 plays the pattern once without looping.
            vibrator.vibrate(pattern, -1);
        }

        return null;
    }
}
