package ch.ergon.android.util.logback;

/**
 * The folder of the log files, relative to the Evvarix directory the user grants access to.
 * {@link ch.ergon.android.util.Logger2} writes there and ShowLogActivity lists it.
 */
public class LogPathPropertyDefiner {

    public String getPropertyValue() {
        return "logs";
    }
}
