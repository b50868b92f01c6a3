package task;

/**
 * Receives the progress of one run of an {@link app.task.AbstractTask} on the task's callback
 * executor: onStart before the work begins, then either the result or onCancelled.
 * The result arrives at onComplete; implementations override that or one of the other names
 * callers use for it (onCompleted, onResult), which it hands the result on to.
 */
public interface TaskCallback<R> {

    default void onStart() {
    }

    default void onCancelled() {
    }

    default void onComplete(TaskResult<R> result) {
        onCompleted(result);
    }

    default void onCompleted(TaskResult<R> result) {
        onResult(result);
    }

    default void onResult(TaskResult<R> result) {
    }
}
