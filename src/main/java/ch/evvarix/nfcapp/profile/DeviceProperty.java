package ch.evvarix.nfcapp.profile;

import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction;

import java.math.BigDecimal;
import java.util.Objects;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

/**
 * One value of a device as its profile describes it: where it lives in the device memory, how it
 * is encoded, how it is shown, and whether it may be written.
 * Two properties are equal when name and datapoint are equal, so sets of properties survive a
 * profile reload.
 */
public final class DeviceProperty {

    /** Where a value is kept in the device and whether it may be written. */
    public enum Access {
        EEPROM_READ(true, false),
        EEPROM_READ_WRITE(true, true),
        RAM_READ(false, false),
        RAM_READ_WRITE(false, true);

        private final boolean eeprom;
        private final boolean writable;

        Access(boolean eeprom, boolean writable) {
            this.eeprom = eeprom;
            this.writable = writable;
        }

        /** EEPROM values can be read and written while the device is unpowered; RAM values cannot. */
        public boolean hasEepromAccess() {
            return eeprom;
        }

        public boolean isWritable() {
            return writable;
        }

        public static Access of(boolean eeprom, boolean writable) {
            if (eeprom) {
                return writable ? EEPROM_READ_WRITE : EEPROM_READ;
            }
            return writable ? RAM_READ_WRITE : RAM_READ;
        }
    }

    /** Where a value comes from: the device memory, a script of the profile, or the app. */
    public enum Location {
        DEVICE(true),
        COMPUTED(false),
        APP(false);

        private final boolean onDevice;

        Location(boolean onDevice) {
            this.onDevice = onDevice;
        }

        public boolean isOnDevice() {
            return onDevice;
        }
    }

    /** Turns a value written as text (in a profile or an override) into the property's value type. */
    @FunctionalInterface
    public interface ValueParser {
        Object parse(String text) throws Exception;
    }

    @NotEmpty
    private final String name;
    @NotNull
    private final DevicePropertyId datapoint;
    @NotNull
    private final PropertyType type;
    @NotNull
    private final BaseType baseType;
    private final BigDecimal factor;
    private final BigDecimal offset;
    private final int precision;
    private final Unit unit;
    @NotNull
    private final Access access;
    @NotNull
    private final Location location;
    private final BigDecimal minValue;
    private final BigDecimal maxValue;
    private final Object defaultValue;
    private final int address;
    private final int size;
    private final boolean signed;
    private final JavaScriptFunction script;
    private final String description;
    private final String softwareModuleName;

    private DeviceProperty(Builder b) {
        this.name = b.name;
        this.datapoint = b.datapoint;
        this.type = b.type;
        this.baseType = b.baseType;
        this.factor = b.factor;
        this.offset = b.offset;
        this.precision = b.precision;
        this.unit = b.unit;
        this.access = b.access;
        this.location = b.location;
        this.minValue = b.minValue;
        this.maxValue = b.maxValue;
        this.defaultValue = b.defaultValue;
        this.address = b.address;
        this.size = b.size;
        this.signed = b.signed;
        this.script = b.script;
        this.description = b.description;
        this.softwareModuleName = b.softwareModuleName;
    }

    public String getName() {
        return name;
    }

    public DevicePropertyId getDatapoint() {
        return datapoint;
    }

    public PropertyType getType() {
        return type;
    }

    public BaseType getBaseType() {
        return baseType;
    }

    /** Display value = raw × factor + offset (FIXED base type). */
    public BigDecimal getFactor() {
        return factor;
    }

    public BigDecimal getOffset() {
        return offset;
    }

    /** Decimal digits of the display value. */
    public int getPrecision() {
        return precision;
    }

    public Unit getUnit() {
        return unit;
    }

    public Access getAccess() {
        return access;
    }

    public boolean isWritable() {
        return access.isWritable();
    }

    public boolean isReadOnly() {
        return !access.isWritable();
    }

    public Location getLocation() {
        return location;
    }

    /** The smallest allowed raw value, or null. */
    public BigDecimal getMinValue() {
        return minValue;
    }

    /** The largest allowed raw value, or null. */
    public BigDecimal getMaxValue() {
        return maxValue;
    }

    /** The value a new (simulated) device has, in the property's value type. */
    public Object getDefaultValue() {
        return defaultValue;
    }

    /** Byte address in the device memory (DEVICE properties). */
    public int getAddress() {
        return address;
    }

    /** Number of bytes in the device memory. */
    public int getSize() {
        return size;
    }

    public boolean isSigned() {
        return signed;
    }

    /** The script computing a COMPUTED property's value, or null. */
    public JavaScriptFunction getScript() {
        return script;
    }

    public String getDescription() {
        return description;
    }

    /** Set for properties that hold the version of a software module, reported to the cloud. */
    public String getSoftwareModuleName() {
        return softwareModuleName;
    }

    public ValueParser getParser() {
        return this::parseValue;
    }

    /**
     * Reads a value from text: INTEGER as a raw integer, STRING as is, SERIAL in the serial number's
     * text form, BYTES as hex digits.
     */
    public Object parseValue(String text) {
        switch (type) {
            case INTEGER:
                return new BigDecimal(text.trim()).setScale(0, java.math.RoundingMode.UNNECESSARY);
            case SERIAL:
                return SerialNumber.Companion.parseEither(text.trim());
            case BYTES:
                return parseHex(text);
            default:
                return text;
        }
    }

    /** Bytes from hex digits (white space ignored). */
    public static byte[] parseHex(String text) {
        String hex = text.replaceAll("\\s", "");
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex digits: " + text);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The inverse of {@link #parseValue(String)}: a value of this property as text. */
    public String formatValue(Object value) {
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof SerialNumber) {
            return ((SerialNumber) value).toLongString();
        }
        if (value instanceof byte[]) {
            StringBuilder hex = new StringBuilder();
            for (byte b : (byte[]) value) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        }
        return String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceProperty)) {
            return false;
        }
        DeviceProperty other = (DeviceProperty) o;
        return name.equals(other.name) && Objects.equals(datapoint, other.datapoint);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, datapoint);
    }

    @Override
    public String toString() {
        return name;
    }

    /** Collects a property's attributes; used by the profile reader. */
    public static final class Builder {
        private String name;
        private DevicePropertyId datapoint;
        private PropertyType type = PropertyType.INTEGER;
        private BaseType baseType = BaseType.INT;
        private BigDecimal factor = BigDecimal.ONE;
        private BigDecimal offset = BigDecimal.ZERO;
        private int precision;
        private Unit unit;
        private Access access = Access.EEPROM_READ;
        private Location location = Location.DEVICE;
        private BigDecimal minValue;
        private BigDecimal maxValue;
        private Object defaultValue;
        private int address;
        private int size;
        private boolean signed;
        private JavaScriptFunction script;
        private String description;
        private String softwareModuleName;

        public Builder(String name) {
            this.name = name;
        }

        public Builder setDatapoint(DevicePropertyId datapoint) { this.datapoint = datapoint; return this; }
        public Builder setType(PropertyType type) { this.type = type; return this; }
        public Builder setBaseType(BaseType baseType) { this.baseType = baseType; return this; }
        public Builder setFactor(BigDecimal factor) { this.factor = factor; return this; }
        public Builder setOffset(BigDecimal offset) { this.offset = offset; return this; }
        public Builder setPrecision(int precision) { this.precision = precision; return this; }
        public Builder setUnit(Unit unit) { this.unit = unit; return this; }
        public Builder setAccess(Access access) { this.access = access; return this; }
        public Builder setLocation(Location location) { this.location = location; return this; }
        public Builder setMinValue(BigDecimal minValue) { this.minValue = minValue; return this; }
        public Builder setMaxValue(BigDecimal maxValue) { this.maxValue = maxValue; return this; }
        public Builder setDefaultValue(Object defaultValue) { this.defaultValue = defaultValue; return this; }
        public Builder setAddress(int address) { this.address = address; return this; }
        public Builder setSize(int size) { this.size = size; return this; }
        public Builder setSigned(boolean signed) { this.signed = signed; return this; }
        public Builder setScript(JavaScriptFunction script) { this.script = script; return this; }
        public Builder setDescription(String description) { this.description = description; return this; }
        public Builder setSoftwareModuleName(String softwareModuleName) { this.softwareModuleName = softwareModuleName; return this; }

        public DeviceProperty build() {
            return new DeviceProperty(this);
        }
    }
}
