package ch.evvarix.cloud.sitemodel;

/**
 * Class that represents an Exception which occurs when a requested value does not exist
 *
 */
public class ValueNotFoundException extends RuntimeException {

    /**
     * Unchecked, so callers catch it only where a missing value is expected.
     */
    public ValueNotFoundException(String aMessage) {
        super(aMessage);
    }
}
