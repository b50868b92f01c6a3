package ch.evvarix.cloud.sitemodel;

/**
 * Class that represents an Exception which occurs when a requested value does not exist
 *
 */
public class ValueNotFoundException extends Exception {

    /**
     * Checked exception, so callers must handle a missing value explicitly.
     */
    public ValueNotFoundException(String aMessage) {
        super(aMessage);
    }
}
