package app.async;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

import app.task.AbstractTask;

/**
 * A task that loads the value stored under a key; one run loads one key.
 *
 * @param <K> the key
 * @param <V> the loaded value
 */
public abstract class AsyncLoader<K, V> extends AbstractTask<K, V> {

    protected AsyncLoader(boolean requiresNetwork,
                          ListeningExecutorService commandExecutor,
                          Executor callbackExecutor,
                          Executor completionExecutor) {
        super(requiresNetwork, commandExecutor, callbackExecutor, completionExecutor);
    }

    /**
     * Loads the value of the key, on the command executor.
     */
    protected abstract V load(K key) throws Exception;

    @Override
    protected final V execute(K key) throws Exception {
        return load(key);
    }
}
