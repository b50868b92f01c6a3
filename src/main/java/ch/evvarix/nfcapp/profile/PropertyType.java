package ch.evvarix.nfcapp.profile;

/**
 * The kind of value a device property holds, which also fixes the Java type of its value in a
 * configuration: INTEGER as a raw BigDecimal (scale 0), STRING as String, SERIAL as SerialNumber,
 * BYTES as byte[].
 */
public enum PropertyType {
    INTEGER,
    STRING,
    SERIAL,
    BYTES
}
