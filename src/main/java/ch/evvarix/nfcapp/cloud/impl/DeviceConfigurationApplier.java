/*
 * Copies parameter values from a cloud DeviceConfiguration into a device configuration, and checks
 * afterwards that two device configurations agree. Both paths first index the profile's properties
 * by datapoint id and match parameter keys against that index. applyConfiguration converts each
 * value to raw device form with convertToDeviceValue before writing it. validateConfiguration
 * collects a readable line for each difference, turning raw numbers back into display form with
 * formatForDisplay.
 */
package ch.evvarix.nfcapp.cloud.impl;

import android.content.Context;
import android.content.res.Resources;

import ch.evvarix.cloud.sitemodel.model.DeviceConfiguration;
import ch.evvarix.cloud.sitemodel.model.KeyValue;
import ch.evvarix.nfcapp.R;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.profile.BaseType;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.PropertyType;
import ch.ergon.android.util.Logger2.LogTag;
import dirtyflag.DirtyFlagMode;
import app.device.config.DeviceException;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class DeviceConfigurationApplier {
    private static final LogTag LOG = new LogTag(DeviceConfigurationApplier.class);

    private final DeviceProfileFactory deviceProfileFactory;
    private final Context context;

    public DeviceConfigurationApplier(Context context, DeviceProfileFactory deviceProfileFactory) {
        this.context = context;

        this.deviceProfileFactory = deviceProfileFactory;
    }

    public void applyConfiguration(DeviceConfiguration cloudConfig, configuration.DeviceConfiguration2 deviceConfiguration) {
        Map<String, DeviceProperty> properties = indexPropertiesById(deviceConfiguration);

        // Parameters with no matching datapoint are logged and skipped, and values that fail
        // conversion are dropped in writeValue, so the matching properties keep whatever they
        // held.
        for (KeyValue kv : cloudConfig.getParameters()) {

            DeviceProperty dp = properties.get(kv.getKey());
            if (dp != null) {
                writeValue(dp, kv.getValue(), deviceConfiguration);
            } else {
                LOG.debug("could not find property: " + kv.getKey());
            }

        }
    }

    public void validateConfiguration(
            Optional<DeviceConfiguration> expectedConfiguration,
            configuration.DeviceConfiguration2 configuration1,
            configuration.DeviceConfiguration2 configuration2
    ) throws DeviceException {
        Map<String, DeviceProperty> properties = indexPropertiesById(configuration1);
        final Resources resources = context.getResources();
        // A LOCKED tunnel state aborts before any comparison is made.
        if (nfc.TunnelState.LOCKED.equals(configuration1.getDeviceInfo().getTunnelState())) {
            throw new DeviceException(resources.getString(R.string.deviceLocked), DeviceException.ErrorHint.NOT_ALL_VALUES_WRITTEN);
        }
        StringBuilder mismatchBuilder = new StringBuilder();
        mismatchBuilder.append(resources.getString(R.string.datapointMismatchIntro));
        mismatchBuilder.append("\n");
        boolean noDifferences = true;
        // True when the tunnel state lacks full access; appendMismatch then compares only
        // properties with EEPROM access.
        boolean isUnlocked = !configuration1.getDeviceInfo().getTunnelState().hasFullAccess();

        // Without an expected configuration nothing is compared, and the method returns normally
        // once the lock check has passed.
        if (expectedConfiguration.isPresent()) {
            for (KeyValue kv : expectedConfiguration.get().getParameters()) {
                DeviceProperty dp = properties.get(kv.getKey());
                // appendMismatch runs before noDifferences is tested, so every mismatch is added
                // to the message even after the flag has turned false. Only the keys of the
                // expected configuration are used; the compared values come from the two device
                // configurations.
                if (!appendMismatch(configuration1, configuration2, resources, mismatchBuilder, isUnlocked, dp) && noDifferences) {
                    noDifferences = false;
                }
            }
        }
        if (!noDifferences) {
            String add = mismatchBuilder.toString();

            throw new DeviceException(add, DeviceException.ErrorHint.NOT_ALL_VALUES_WRITTEN);
        }
    }

    private void writeValue(DeviceProperty dp, Object value, configuration.DeviceConfiguration2 configuration) {
        Object convertedValue = convertToDeviceValue(dp, value);
        if (convertedValue != null) {
            configuration.setValue(dp, convertedValue, DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED);
        }
    }

    private boolean appendMismatch(configuration.DeviceConfiguration2 expectedConfig,
                                   configuration.DeviceConfiguration2 deviceValues,
                                   Resources resources,
                                   StringBuilder mismatchBuilder,
                                   boolean isUnlocked,
                                   DeviceProperty dp) {
        // Null properties, read-only ones and, when isUnlocked is true, those without EEPROM
        // access all count as matching.
        if (dp != null && (!isUnlocked || dp.getAccess().hasEepromAccess()) && dp.isWritable()) {
            Object valueFromCloud = expectedConfig.getValue(dp);
            Object valueFromDevice = deviceValues.getValue(dp);

            valueFromCloud = trimString(valueFromCloud);
            valueFromDevice = trimString(valueFromDevice);
            if (!Objects.equal(valueFromCloud, valueFromDevice)) {
                DisplayParameter parameter = deviceProfileFactory.getDisplayProfile(expectedConfig.getProfile()).getParameter(dp.getName());

                // The line uses the translated display title when the display profile has one and
                // falls back to the property name otherwise.
                mismatchBuilder.append(String.format(resources.getString(R.string.datapointMismatch),
                        parameter != null && parameter.getDisplayTitle() != null ? parameter.getDisplayTitle().getTranslation(resources) : dp.getName(),
                        String.valueOf(formatForDisplay(dp, valueFromCloud)),
                        String.valueOf(formatForDisplay(dp, valueFromDevice))));
                mismatchBuilder.append("\n");
                return false;
            }
        }
        return true;
    }

    private Object trimString(Object valueFromCloud) {
        if (valueFromCloud != null && valueFromCloud instanceof String) {

            valueFromCloud = ((String) valueFromCloud).trim();
        }
        return valueFromCloud;
    }

    private Object formatForDisplay(DeviceProperty dp, Object value) {
        if (value == null) {
            return null;
        }
        if (dp.getType() == PropertyType.INTEGER) {
            // Raw to display: raw times factor plus offset, rounded half up to the property's
            // precision; raw 215 with factor 0.1, offset 0 and precision 1 gives 21.5. INTEGER
            // values must be BigDecimal here or the cast fails.
            BigDecimal valueX = ((BigDecimal) value).multiply(dp.getFactor()).add(dp.getOffset());
            value = valueX.setScale(dp.getPrecision(), RoundingMode.HALF_UP);
            // A factor equal to 1 in value, such as 1.00, drops all decimals: raw 20 with offset
            // 0.5 and precision 1 becomes 20.5 and then 21.
            if (dp.getFactor().compareTo(BigDecimal.ONE) == 0) {
                value = ((BigDecimal) value).setScale(0, RoundingMode.HALF_UP);
            }
        }

        return value;
    }

    private Map<String, DeviceProperty> indexPropertiesById(configuration.DeviceConfiguration2 deviceConfiguration) {
        Map<String, DeviceProperty> properties = new HashMap<>();
        for (DeviceProperty dp : deviceConfiguration.getProfile().getProperties()) {
            // A later property with the same datapoint id replaces an earlier one.
            properties.put(dp.getDatapoint().getDatapointId(), dp);
        }
        return properties;
    }

    /**
     * Returns the value in the form the device stores, or null when it cannot be converted. A null
     * input also returns null, because every branch below needs a non-null value.
     */
    public static Object convertToDeviceValue(DeviceProperty dp, Object value) {

        // numerical conversion
        if (value != null) {

            if (dp.getType() == PropertyType.INTEGER) {

                // Strings are parsed as decimals; an unparsable string such as "abc" makes the
                // method return null.
                if (value instanceof String) {

                    try {
                        value = new BigDecimal((String) value);
                    } catch (NumberFormatException nfe) {
                        LOG.warn("Ignoring invalid value '%s' for property '%s'", value, dp.getName());
                        return null;
                    }
                }

                if (!(value instanceof Number)) {
                    LOG.warn("Ignoring invalid value '%s' for property '%s'", value, dp.getName());
                    return null;
                }

                // INT base types keep the number unchanged, with no scaling.
                if (dp.getType() == PropertyType.INTEGER && dp.getBaseType() == BaseType.INT) {
                    return value;
                }

                // Display to raw: (value minus offset) divided by factor, rounded to the nearest
                // whole number; 21.5 with offset 0 and factor 0.1 gives 215.
                return new BigDecimal(
                        Math.round(
                                (((Number) value).doubleValue() - dp.getOffset().doubleValue())
                                        / dp.getFactor().doubleValue()
                        )).setScale(0);

            }
        }

        // serial number conversion
        if (value instanceof String && dp.getType() == PropertyType.SERIAL) {
            // SERIAL properties take strings parsed by SerialNumber, and a parse failure returns
            // null; non-string values and other property types pass through unchanged.
            try {
                return SerialNumber.parse((String) value);
            } catch (IllegalArgumentException e) {
                LOG.warn("Ignoring invalid value '%s' for property '%s'", value, dp.getName());
                return null;
            }
        }

        // generic conversion (without any conversion)
        return value;
    }
}
