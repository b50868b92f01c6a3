package ch.evvarix.nfcapp.profile;

/**
 * How a raw device value is shown: INT as the plain integer, FIXED scaled by the property's factor,
 * offset and precision, TEXT as text, RAW as bytes.
 */
public enum BaseType {
    INT,
    FIXED,
    TEXT,
    RAW
}
