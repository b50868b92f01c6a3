/*
 * Wraps an exception as an unchecked one, keeping it as the cause.
 */
package app.projectsync;

public class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(Exception e) {
        super(e);
    }
}
