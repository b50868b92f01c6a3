package app.task;

import androidx.annotation.Nullable;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import ch.ergon.android.util.Logger2;
import task.TaskCallback;
import task.TaskResult;

/**
 * A unit of work that runs on the command executor and reports to a {@link TaskCallback} on the
 * callback executor. Subclasses implement {@link #execute(Object)}.
 *
 * @param <P> the parameter of one run
 * @param <R> the result of one run
 */
public abstract class AbstractTask<P, R> {

    private static final Logger2.LogTag LOG = new Logger2.LogTag(AbstractTask.class);

    private final boolean requiresNetwork;
    private final ListeningExecutorService commandExecutor;
    private final Executor callbackExecutor;
    private final Executor completionExecutor;

    /**
     * @param requiresNetwork    whether the work talks to the network (logged with each run)
     * @param commandExecutor    runs the work
     * @param callbackExecutor   runs the callbacks (the UI thread in the app)
     * @param completionExecutor turns the finished work into a {@link TaskResult}
     */
    protected AbstractTask(boolean requiresNetwork,
                           ListeningExecutorService commandExecutor,
                           Executor callbackExecutor,
                           Executor completionExecutor) {
        this.requiresNetwork = requiresNetwork;
        this.commandExecutor = commandExecutor;
        this.callbackExecutor = callbackExecutor;
        this.completionExecutor = completionExecutor;
    }

    /**
     * The work of one run, on the command executor.
     */
    protected abstract R execute(P param) throws Exception;

    /**
     * What one run does; by default {@link #execute(Object)}. Subclasses that must prepare
     * something before every run override this.
     */
    protected R executeRead(P param) throws Exception {
        return execute(param);
    }

    /**
     * Starts one run. The callback (may be null) gets onStart, then onComplete with the result, or
     * onCancelled if the returned future is cancelled first.
     */
    public ListenableFuture<TaskResult<R>> execute(@Nullable final P param, @Nullable final TaskCallback<R> callback) {
        LOG.debug("%s started (network: %s)", getClass().getSimpleName(), requiresNetwork);
        if (callback != null) {
            callbackExecutor.execute(callback::onStart);
        }
        final SettableFuture<TaskResult<R>> result = SettableFuture.create();
        final ListenableFuture<R> work = commandExecutor.submit(() -> executeRead(param));
        result.addListener(() -> {
            if (result.isCancelled()) {
                work.cancel(true);
            }
        }, MoreExecutors.directExecutor());
        Futures.addCallback(work, new FutureCallback<R>() {
            @Override
            public void onSuccess(@Nullable R value) {
                complete(TaskResult.success(value));
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof CancellationException || result.isCancelled()) {
                    if (callback != null) {
                        callbackExecutor.execute(callback::onCancelled);
                    }
                    return;
                }
                LOG.debug("%s failed: %s", AbstractTask.this.getClass().getSimpleName(), t);
                complete(TaskResult.failure(t instanceof Exception ? (Exception) t : new ExecutionException(t)));
            }

            private void complete(TaskResult<R> taskResult) {
                if (result.set(taskResult) && callback != null) {
                    callbackExecutor.execute(() -> callback.onComplete(taskResult));
                }
            }
        }, completionExecutor);
        return result;
    }

    /**
     * Starts one run without a parameter.
     */
    public ListenableFuture<TaskResult<R>> execute(@Nullable TaskCallback<R> callback) {
        return execute(null, callback);
    }

    /**
     * Same as {@link #execute(Object, TaskCallback)}.
     */
    public ListenableFuture<TaskResult<R>> executeRead(@Nullable P param, @Nullable TaskCallback<R> callback) {
        return execute(param, callback);
    }

    /**
     * Same as {@link #execute(Object, TaskCallback)}.
     */
    public ListenableFuture<TaskResult<R>> executeReadWithCallback(@Nullable P param, @Nullable TaskCallback<R> callback) {
        return execute(param, callback);
    }

    /**
     * Same as {@link #execute(Object, TaskCallback)}.
     */
    public ListenableFuture<TaskResult<R>> write(@Nullable P param, @Nullable TaskCallback<R> callback) {
        return execute(param, callback);
    }
}
