package configuration;

import android.os.Bundle;

import ch.evvarix.nfcapp.model.config.ConfigurationIntents;
import ch.evvarix.nfcapp.model.config.MetaData;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;
import configurationimpl.ConfigurationSnapshot;
import correlation.CorrelationId;
import dirtyflag.DirtyFlagMode;
import nfc.TunnelState;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The values of one device as read from it (or simulated), by the properties of its device
 * profile, with the properties changed since ("dirty", still to be written) and facts about the
 * read: power state, lock, chip, time.
 * A copy shares the profile instance with its original.
 */
public final class DeviceConfiguration2 implements ConfigurationSnapshot {

    /** Name of the special-purpose property holding the device's serial number. */
    public static final String SERIAL_NUMBER_PROPERTY = "DeviceMpSerialNumber";

    private final DeviceProfile deviceProfile;
    private final Map<DeviceProperty, Object> values = new LinkedHashMap<>();
    private final Set<DeviceProperty> dirty = new LinkedHashSet<>();
    private final Set<DeviceProperty> included = new LinkedHashSet<>();
    private MetaData metaData;
    private DeviceInfo deviceInfo;
    private CorrelationId correlationId = new CorrelationId();
    private boolean simulated;
    private boolean poweredOn;
    private boolean readOnly;
    private long timestamp = System.currentTimeMillis();

    /** An empty configuration of the profile: no values, no properties included. */
    public DeviceConfiguration2(DeviceProfile deviceProfile) {
        this.deviceProfile = Objects.requireNonNull(deviceProfile, "deviceProfile");
    }

    // --- profile ------------------------------------------------------------------------------

    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }

    /** Same as {@link #getDeviceProfile()}. */
    public DeviceProfile getProfile() {
        return deviceProfile;
    }

    // --- values -------------------------------------------------------------------------------

    /** The property's value, or null if it has none (not read, or not available unpowered). */
    public Object getValue(DeviceProperty property) {
        return values.get(property);
    }

    /** The value of the profile's property of that name, or null. */
    public Object getValue(String propertyName) {
        DeviceProperty property = deviceProfile.getPropertyByName(propertyName);
        return property == null ? null : values.get(property);
    }

    /** {@link #getValue(DeviceProperty)} cast to the caller's type. */
    @SuppressWarnings("unchecked")
    public <T> T getPropertyValue(DeviceProperty property) {
        return (T) values.get(property);
    }

    public boolean hasValue(DeviceProperty property) {
        return values.get(property) != null;
    }

    /**
     * Sets (or with null removes) a value. With SET_DIRTY_FLAG_IF_CHANGED the property becomes
     * dirty if the value differs from the one before; with CLEAR_DIRTY_FLAG_IF_SET the value is
     * taken as the device's own and the property is clean. Either way the property is included.
     */
    public void setValue(DeviceProperty property, Object value, DirtyFlagMode mode) {
        Object old = values.get(property);
        if (value == null) {
            values.remove(property);
        } else {
            values.put(property, value);
        }
        included.add(property);
        if (mode == DirtyFlagMode.CLEAR_DIRTY_FLAG_IF_SET) {
            dirty.remove(property);
        } else if (!valueEquals(old, value)) {
            dirty.add(property);
        }
    }

    /**
     * Sets the value of the profile's property of that name.
     *
     * @throws IllegalArgumentException if the profile has no such property
     */
    public void setValue(String propertyName, Object value, DirtyFlagMode mode) {
        DeviceProperty property = deviceProfile.getPropertyByName(propertyName);
        if (property == null) {
            throw new IllegalArgumentException("Profile " + deviceProfile.getName() + " has no property '" + propertyName + "'");
        }
        setValue(property, value, mode);
    }

    // --- dirty flags --------------------------------------------------------------------------

    public boolean isDirty(DeviceProperty property) {
        return dirty.contains(property);
    }

    public Set<DeviceProperty> getDirtyProperties() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(dirty));
    }

    /** Whether any value was changed and not yet written. */
    public boolean hasPendingChanges() {
        return !dirty.isEmpty();
    }

    /** Same as {@link #hasPendingChanges()}. */
    public boolean getHasPendingChanges() {
        return hasPendingChanges();
    }

    public void clearDirty() {
        dirty.clear();
    }

    // --- included properties ------------------------------------------------------------------

    /** Whether the configuration covers the property (it was read, or set). */
    public boolean includes(DeviceProperty property) {
        return included.contains(property);
    }

    public Set<DeviceProperty> getIncludedProperties() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(included));
    }

    /** Makes the configuration cover exactly the profile's properties that pass the filter. */
    public void applyFilter(DevicePropertyFilter filter) {
        included.clear();
        for (DeviceProperty property : deviceProfile.getProperties()) {
            if (filter.includes(property)) {
                included.add(property);
            }
        }
    }

    /**
     * Whether the property can be written to the device now: writable, kept in the device, and
     * either the device is powered or the value is in EEPROM; never for read-only configurations.
     */
    public boolean isWritable(DeviceProperty property) {
        return property.isWritable()
                && property.getLocation().isOnDevice()
                && (poweredOn || property.getAccess().hasEepromAccess())
                && !readOnly;
    }

    // --- comparing ----------------------------------------------------------------------------

    /** Whether any property has a different value in the other configuration. */
    public boolean differsFrom(DeviceConfiguration2 other) {
        return !diff(other).isEmpty();
    }

    /** The properties whose values differ between this and the other configuration. */
    public Set<DeviceProperty> diff(DeviceConfiguration2 other) {
        Set<DeviceProperty> properties = new LinkedHashSet<>(values.keySet());
        properties.addAll(other.values.keySet());
        Set<DeviceProperty> result = new LinkedHashSet<>();
        for (DeviceProperty property : properties) {
            if (!valueEquals(values.get(property), other.values.get(property))) {
                result.add(property);
            }
        }
        return result;
    }

    private static boolean valueEquals(Object a, Object b) {
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        if (a instanceof java.math.BigDecimal && b instanceof java.math.BigDecimal) {
            return ((java.math.BigDecimal) a).compareTo((java.math.BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }

    // --- copies -------------------------------------------------------------------------------

    /** A copy with its own values and flags and the same profile instance. */
    public DeviceConfiguration2 duplicate() {
        DeviceConfiguration2 copy = new DeviceConfiguration2(deviceProfile);
        copy.values.putAll(values);
        copy.dirty.addAll(dirty);
        copy.included.addAll(included);
        copy.metaData = metaData == null ? null : metaData.copy();
        copy.deviceInfo = deviceInfo;
        copy.correlationId = correlationId;
        copy.simulated = simulated;
        copy.poweredOn = poweredOn;
        copy.readOnly = readOnly;
        copy.timestamp = timestamp;
        return copy;
    }

    /** Same as {@link #duplicate()}. */
    public DeviceConfiguration2 copy() {
        return duplicate();
    }

    // --- state of the device ------------------------------------------------------------------

    /** Whether the configuration was made up (demo mode) instead of read from a device. */
    public boolean isSimulated() {
        return simulated;
    }

    public void setSimulated(boolean simulated) {
        this.simulated = simulated;
    }

    /** Whether events about this configuration are kept out of the event log: made-up (simulated) ones are. */
    public boolean isLoggingSuppressed() {
        return simulated;
    }

    /** Whether the device was powered (its RAM values readable and writable) when read. */
    public boolean isPoweredOn() {
        return poweredOn;
    }

    /** Same as {@link #isPoweredOn()}. */
    public boolean isPowered() {
        return poweredOn;
    }

    /** Same as {@link #isPoweredOn()}. */
    public boolean getPowerState() {
        return poweredOn;
    }

    public void setPoweredOn(boolean poweredOn) {
        this.poweredOn = poweredOn;
    }

    /** Whether nothing may be written back. */
    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** Whether the device refused access (its tunnel was locked) when read. */
    public boolean isLocked() {
        return deviceInfo != null && deviceInfo.getTunnelState() == TunnelState.LOCKED;
    }

    /** Whether the configuration was read through the Bluetooth NFC converter. */
    public boolean isConverter() {
        return metaData != null && metaData.isConverter();
    }

    /** Whether the app has to switch to converter mode to write this configuration back. */
    public boolean isAutoSwitchRequired() {
        return isConverter();
    }

    /**
     * The device's serial number: the value of its serial number property, else the one from the
     * device header.
     */
    public SerialNumber getSerialNumber() {
        Object value = getValue(SERIAL_NUMBER_PROPERTY);
        if (value instanceof SerialNumber) {
            return (SerialNumber) value;
        }
        return deviceInfo == null ? null : deviceInfo.getRawSerialNumber();
    }

    public MetaData getMetaData() {
        return metaData;
    }

    /** Same as {@link #getMetaData()}. */
    public MetaData metaData() {
        return metaData;
    }

    public void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /** Identifies the cloud requests made for this configuration. */
    public CorrelationId getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(CorrelationId correlationId) {
        this.correlationId = Objects.requireNonNull(correlationId);
    }

    /** When the configuration was read or created, in milliseconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    // --- passing between activities -----------------------------------------------------------

    /** The configuration as a Bundle, for an Intent extra; read back with ConfigurationIntents.fromBundle. */
    public Bundle toBundle() {
        return ConfigurationIntents.toBundle(this);
    }

    /** Same as {@link #toBundle()}. */
    public Bundle serialize() {
        return toBundle();
    }

    /** Same as {@link #toBundle()}. */
    public Bundle toParcelable() {
        return toBundle();
    }

    /** Same as {@link #toBundle()}. */
    public Bundle toIntentExtra() {
        return toBundle();
    }

    @Override
    public String describe() {
        StringBuilder text = new StringBuilder();
        text.append(deviceProfile.getName())
                .append(simulated ? " (simulated)" : "")
                .append(poweredOn ? " powered" : " unpowered")
                .append(readOnly ? " read-only" : "");
        for (Map.Entry<DeviceProperty, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            text.append("\n  ").append(entry.getKey().getName()).append(" = ")
                    .append(value instanceof byte[] ? Arrays.toString((byte[]) value) : String.valueOf(value))
                    .append(dirty.contains(entry.getKey()) ? " *" : "");
        }
        return text.toString();
    }

    @Override
    public String toString() {
        return "DeviceConfiguration2(" + deviceProfile.getName() + ", " + values.size() + " values, " + dirty.size() + " dirty)";
    }
}
