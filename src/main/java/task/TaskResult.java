/*
 * Holds the outcome of one task run as a pair of final fields, a value and an exception, built
 * only through the success and failure factories because the constructor is private. Several
 * accessor names read the same two fields, and toString labels the result by which field is set.
 */
package task;

import androidx.annotation.Nullable;

/**
 * The outcome of one run of an {@link app.task.AbstractTask}: either the value it returned or the
 * exception it threw.
 */
public final class TaskResult<R> {

    @Nullable
    private final R value;
    @Nullable
    private final Exception exception;

    private TaskResult(@Nullable R value, @Nullable Exception exception) {
        this.value = value;
        this.exception = exception;
    }

    public static <R> TaskResult<R> success(@Nullable R value) {
        return new TaskResult<>(value, null);
    }

    public static <R> TaskResult<R> failure(Exception exception) {
        return new TaskResult<>(null, exception);
    }

    /**
     * Success is judged by the exception alone: success(null) is still a success with a null
     * value, and a failure counts as one only when it is given a non-null exception.
     */
    public boolean isSuccess() {
        return exception == null;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    public boolean isFailure() {
        return exception != null;
    }

    public boolean hasException() {
        return isFailure();
    }

    public R getValue() {
        return value;
    }

    public R getResultValue() {
        return value;
    }

    public Exception getException() {
        return exception;
    }

    public Exception error() {
        return exception;
    }

    public Exception getError() {
        return exception;
    }

    @Override
    public String toString() {
        return isSuccess() ? "TaskResult[success: " + value + "]" : "TaskResult[failure: " + exception + "]";
    }
}
