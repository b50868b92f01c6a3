package app.binding;

/**
 * The validation state of one named property, with the message to show next to it. Posted on a
 * {@link binding.ConfigurationBinding} like a {@link ValueChange}.
 */
public final class Validation {

    public enum State {
        OK,
        /** OK, and the message stays visible while the value is not edited. */
        OK_WITH_STICKY_TEXT,
        WARNING,
        ERROR
    }

    private final Object source;
    private final String propertyName;
    private final State state;
    private final String message;

    private Validation(Object source, String propertyName, State state, String message) {
        this.source = source;
        this.propertyName = propertyName;
        this.state = state;
        this.message = message;
    }

    public static Validation createOk(Object source, String propertyName, String message) {
        return new Validation(source, propertyName, State.OK, message);
    }

    public static Validation createOkWithStickyText(Object source, String propertyName, String message) {
        return new Validation(source, propertyName, State.OK_WITH_STICKY_TEXT, message);
    }

    public Object getSource() {
        return source;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public State getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Validation{" + propertyName + ": " + state + " " + message + "}";
    }
}
