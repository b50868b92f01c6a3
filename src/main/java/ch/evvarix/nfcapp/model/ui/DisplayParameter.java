package ch.evvarix.nfcapp.model.ui;

import android.app.Activity;

import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.UnitConverter;
import ch.evvarix.nfcapp.profile.validation.ValidCalibration;
import ch.evvarix.nfcapp.profile.validation.ValidDisplayParameter;
import ch.evvarix.nfcapp.profile.validation.ValidDisplayParameterDescription;
import ch.evvarix.nfcapp.profile.validation.ValidJavascript;
import configuration.DeviceConfiguration2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.google.common.base.Optional;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.validation.Valid;

/**
 * One value (or button, text, warning) shown on a screen of the UI profile, and how it maps to the
 * device properties: the properties it is computed from (inputs), the ones a change writes to
 * (outputs), and optional scripts for the display value, for writing and for visibility.
 * Parameters are compared by identity: a reference by name in a profile resolves to the same
 * instance.
 */
@ValidDisplayParameter
@ValidCalibration
@JsonDeserialize(using = DisplayParameter.Deserializer.class)
public final class DisplayParameter {

    /** "${Name}" in a hint text stands for the display value of the parameter Name. */
    public static final Pattern PARAMETER_REFERENCE_PATTERN = Pattern.compile("\\$\\{([A-Za-z][0-9A-Za-z_]*)\\}");

    /** Attribute of the Jackson reader that holds the DeviceProfile that names resolve against. */
    public static final String ATTRIBUTE_DEVICE_PROFILE = "deviceProfile";
    /** Attribute of the Jackson reader that holds the UiRegistry that parameter references resolve in. */
    public static final String ATTRIBUTE_REGISTRY = "registry";

    public enum DisplayType {
        ENUM(false),
        NUMBER(false),
        STRING(true),
        TEXT(true),
        BUTTON(true),
        WARNING(true);

        private final boolean emptyValueAllowed;

        DisplayType(boolean emptyValueAllowed) {
            this.emptyValueAllowed = emptyValueAllowed;
        }

        /** Whether the parameter may be shown (and edited) without a value. */
        public boolean allowsEmptyValue() {
            return emptyValueAllowed;
        }
    }

    public enum Editable {
        YES,
        NO,
        WITH_RELEASE_CODE;

        public boolean isEditable() {
            return this != NO;
        }
    }

    /** The built-in actions a BUTTON parameter can start. */
    public enum ButtonAction {
        START_CALIBRATION_DIALOG,
        START_MID_ACTIVATION,
        START_MID_REPORT,
        RESET_CONFIGURATION,
        RESTART_DEVICE,
        DIGITAL_OWNERSHIP,
        CONFIGURED_WORKFLOW,
        LOAD_COMMISSIONING_REPORT,
        LOAD_CALIBRATION_CERTIFICATE,
        LOAD_MID_REPORT,
        CLOUD_DEVICE_RESET,
        SIMPLE_COMMISSIONING,
        PR_JR_QR_COMMISSIONING
    }

    /**
     * What happens when a BUTTON parameter is pressed, given the configuration as read and as edited.
     */
    @FunctionalInterface
    public interface ConfigurationChangeListener {

        void perform(Activity activity, DeviceConfiguration2 originalConfiguration, DeviceConfiguration2 editedConfiguration);

        /** Whether the button is shown as the screen's primary action. */
        default boolean isButtonPrimary(Activity activity, DeviceConfiguration2 originalConfiguration, DeviceConfiguration2 editedConfiguration) {
            return false;
        }

        /** Whether the button is primary for the device of {@code deviceProfile} with the values {@code currentValues}. */
        default boolean isPrimary(Activity activity, DeviceProfile deviceProfile, DeviceConfiguration2 currentValues) {
            return isButtonPrimary(activity, currentValues, currentValues);
        }

        /** Opens the configuration the button leads to. */
        default void openConfiguration(Activity activity, DeviceConfiguration2 originalConfiguration, DeviceConfiguration2 editedConfiguration) {
        }

        /** Asked before the change starts; false stops it. */
        default boolean onBeforeConfigurationChange(Activity activity, DeviceConfiguration2 originalConfiguration, DeviceConfiguration2 editedConfiguration) {
            return true;
        }

        /** Called when a started change was canceled. */
        default void onAfterConfigurationChangeCanceled(Activity activity, DeviceConfiguration2 originalConfiguration, DeviceConfiguration2 editedConfiguration) {
        }
    }

    /**
     * A listener that first checks whether the change is allowed and shows a warning otherwise.
     */
    public interface ChangeConfirmation extends ConfigurationChangeListener {

        boolean isChangeAllowed(Activity activity, DeviceConfiguration2 originalConfiguration, DeviceConfiguration2 editedConfiguration);

        void showConfigurationWarning(Activity activity, DeviceConfiguration2 originalConfiguration, DeviceConfiguration2 editedConfiguration);

        @Override
        default void perform(Activity activity, DeviceConfiguration2 originalConfiguration, DeviceConfiguration2 editedConfiguration) {
            if (!isChangeAllowed(activity, originalConfiguration, editedConfiguration)) {
                showConfigurationWarning(activity, originalConfiguration, editedConfiguration);
            } else {
                openConfiguration(activity, originalConfiguration, editedConfiguration);
            }
        }
    }

    private final String name;
    @Valid
    private final TranslatedString displayTitle;
    private final DisplayType displayType;
    private final Editable editable;
    private final boolean resettable;
    private final Set<DeviceProperty> inputDeviceProperties;
    private final Set<DeviceProperty> outputDeviceProperties;
    private final Set<DeviceProperty> overriddenDeviceProperties;
    private final Map<Object, TranslatedString> enumValues;
    private final BigDecimal minValue;
    private final BigDecimal maxValue;
    private final Integer decimalDigits;
    @Valid
    private final TranslatedString inputHint;
    @ValidJavascript
    private final JavaScriptFunction isVisible;
    @ValidJavascript
    private final JavaScriptFunction getDisplayValue;
    @ValidJavascript
    private final JavaScriptFunction setDeviceValues;
    @ValidJavascript
    private final JavaScriptFunction healthStatus;
    private final ButtonAction buttonAction;
    private final ConfigurationChangeListener dpButtonAction;
    @Valid
    private final TrendingConfiguration trendingConfiguration;
    @ValidDisplayParameterDescription
    private final String description;
    private final boolean enabled;

    /** An empty parameter (TEXT, not editable, no properties). */
    public DisplayParameter() {
        this(new Builder());
    }

    private DisplayParameter(Builder b) {
        this.name = b.name;
        this.displayTitle = b.displayTitle;
        this.displayType = b.displayType;
        this.editable = b.editable;
        this.resettable = b.resettable;
        this.inputDeviceProperties = Collections.unmodifiableSet(b.resolve(b.inputNames, true));
        Set<DeviceProperty> outputs = b.resolve(b.outputNames, false);
        if (b.outputNames == null && b.setDeviceValues == null) {
            outputs = new LinkedHashSet<>(this.inputDeviceProperties);
        }
        this.outputDeviceProperties = Collections.unmodifiableSet(outputs);
        this.overriddenDeviceProperties = Collections.unmodifiableSet(b.resolve(b.overriddenNames, false));
        this.enumValues = Collections.unmodifiableMap(new LinkedHashMap<>(b.enumValues));
        this.minValue = b.minValue;
        this.maxValue = b.maxValue;
        this.decimalDigits = b.decimalDigits;
        this.inputHint = b.inputHint;
        this.isVisible = b.isVisible;
        this.getDisplayValue = b.getDisplayValue;
        this.setDeviceValues = b.setDeviceValues;
        this.healthStatus = b.healthStatus;
        this.buttonAction = b.buttonAction;
        this.dpButtonAction = b.dpButtonAction;
        this.trendingConfiguration = b.trendingConfiguration;
        this.description = b.description;
        this.enabled = b.enabled;
    }

    public String getName() {
        return name;
    }

    public TranslatedString getDisplayTitle() {
        return displayTitle;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public Editable getEditable() {
        return editable;
    }

    /** Whether the user may reset the value to the one read from the device. */
    public boolean isResettable() {
        return resettable;
    }

    /** The device properties the display value is computed from. */
    public Set<DeviceProperty> getInputDeviceProperties() {
        return inputDeviceProperties;
    }

    /** The device properties a change of the display value writes. */
    public Set<DeviceProperty> getOutputDeviceProperties() {
        return outputDeviceProperties;
    }

    /** Output properties whose values a change replaces even if the user edited them before. */
    public Set<DeviceProperty> getOverriddenDeviceProperties() {
        return overriddenDeviceProperties;
    }

    /** For ENUM parameters: raw device value to its text. */
    public Map<Object, TranslatedString> getEnumValues() {
        return enumValues;
    }

    /** The enum text whose name is the given one, if any. */
    public Optional<TranslatedString> getEnumValueWithName(String enumName) {
        for (TranslatedString value : enumValues.values()) {
            if (enumName.equals(value.getName())) {
                return Optional.of(value);
            }
        }
        return Optional.absent();
    }

    /** The smallest value the user may enter, in display units, or null. */
    public BigDecimal getMinValue() {
        return minValue;
    }

    /** The largest value the user may enter, in display units, or null. */
    public BigDecimal getMaxValue() {
        return maxValue;
    }

    /**
     * Decimal digits the value is shown with: as the profile sets it, else as the unit converter
     * derives it from the input property.
     */
    public int getDecimalDigits(UnitConverter unitConverter) {
        if (decimalDigits != null) {
            return decimalDigits;
        }
        return unitConverter.getDecimalDigits(this);
    }

    public TranslatedString getInputHint() {
        return inputHint;
    }

    /** Script deciding whether the parameter is shown; null means always. */
    public JavaScriptFunction isVisible() {
        return isVisible;
    }

    /** Script computing the display value from the inputs; null means the input value as is. */
    public JavaScriptFunction getGetDisplayValue() {
        return getDisplayValue;
    }

    /** Script computing the output values from a new display value. */
    public JavaScriptFunction getSetDeviceValues() {
        return setDeviceValues;
    }

    /** Script returning "OK", "WARNING" or "ERROR" for the value. */
    public JavaScriptFunction getHealthStatus() {
        return healthStatus;
    }

    public boolean hasTrendingSupport() {
        return trendingConfiguration != null;
    }

    public TrendingConfiguration getTrendingConfiguration() {
        return trendingConfiguration;
    }

    public ButtonAction getButtonAction() {
        return buttonAction;
    }

    public ConfigurationChangeListener getDpButtonAction() {
        return dpButtonAction;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** File name of a longer description shipped with the profile, or null. */
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "DisplayParameter(" + name + ")";
    }

    /**
     * Builds a parameter. Property names given to the set*DeviceProperties methods are resolved
     * against the builder's device profile when {@link #build()} runs.
     */
    public static final class Builder {
        private final DeviceProfile deviceProfile;
        private String name;
        private TranslatedString displayTitle;
        private DisplayType displayType = DisplayType.TEXT;
        private Editable editable = Editable.NO;
        private boolean resettable;
        private Set<String> inputNames;
        private Set<String> outputNames;
        private Set<String> overriddenNames;
        private final Map<Object, TranslatedString> enumValues = new LinkedHashMap<>();
        private BigDecimal minValue;
        private BigDecimal maxValue;
        private Integer decimalDigits;
        private TranslatedString inputHint;
        private JavaScriptFunction isVisible;
        private JavaScriptFunction getDisplayValue;
        private JavaScriptFunction setDeviceValues;
        private JavaScriptFunction healthStatus;
        private ButtonAction buttonAction;
        private ConfigurationChangeListener dpButtonAction;
        private TrendingConfiguration trendingConfiguration;
        private String description;
        private boolean enabled = true;

        public Builder() {
            this(null);
        }

        public Builder(DeviceProfile deviceProfile) {
            this.deviceProfile = deviceProfile;
        }

        public Builder setName(String name) { this.name = name; return this; }
        public Builder setDisplayTitle(TranslatedString displayTitle) { this.displayTitle = displayTitle; return this; }
        public Builder setDisplayType(DisplayType displayType) { this.displayType = displayType; return this; }
        public Builder setEditable(Editable editable) { this.editable = editable; return this; }
        public Builder setResettable(boolean resettable) { this.resettable = resettable; return this; }
        public Builder setInputDeviceProperties(Set<String> names) { this.inputNames = names; return this; }
        public Builder setOutputDeviceProperties(Set<String> names) { this.outputNames = names; return this; }
        public Builder setOverriddenDeviceProperties(Set<String> names) { this.overriddenNames = names; return this; }
        public Builder setEnumValues(Map<?, TranslatedString> values) { this.enumValues.clear(); this.enumValues.putAll(values); return this; }
        public Builder setMinValue(BigDecimal minValue) { this.minValue = minValue; return this; }
        public Builder setMaxValue(BigDecimal maxValue) { this.maxValue = maxValue; return this; }
        public Builder setDecimalDigits(Integer decimalDigits) { this.decimalDigits = decimalDigits; return this; }
        public Builder setInputHint(TranslatedString inputHint) { this.inputHint = inputHint; return this; }
        public Builder setIsVisible(JavaScriptFunction isVisible) { this.isVisible = isVisible; return this; }
        public Builder setGetDisplayValue(JavaScriptFunction function) { this.getDisplayValue = function; return this; }
        public Builder setSetDeviceValues(JavaScriptFunction function) { this.setDeviceValues = function; return this; }
        public Builder setHealthStatus(JavaScriptFunction function) { this.healthStatus = function; return this; }
        public Builder setButtonAction(ButtonAction buttonAction) { this.buttonAction = buttonAction; return this; }
        public Builder setDpButtonAction(ConfigurationChangeListener listener) { this.dpButtonAction = listener; return this; }
        public Builder setTrendingConfiguration(TrendingConfiguration configuration) { this.trendingConfiguration = configuration; return this; }
        public Builder setDescription(String description) { this.description = description; return this; }
        public Builder setEnabled(boolean enabled) { this.enabled = enabled; return this; }

        /**
         * Names to properties of the device profile. Without names, inputs default to the property
         * named like the parameter (if there is one).
         */
        private Set<DeviceProperty> resolve(Set<String> names, boolean defaultToOwnName) {
            Set<DeviceProperty> result = new LinkedHashSet<>();
            if (deviceProfile == null) {
                if (names != null && !names.isEmpty()) {
                    throw new IllegalArgumentException("Parameter '" + name + "' names device properties but has no device profile");
                }
                return result;
            }
            if (names == null) {
                if (defaultToOwnName) {
                    DeviceProperty own = deviceProfile.getPropertyByName(name);
                    if (own != null) {
                        result.add(own);
                    }
                }
                return result;
            }
            for (String propertyName : names) {
                DeviceProperty property = deviceProfile.getPropertyByName(propertyName);
                if (property == null) {
                    throw new IllegalArgumentException("Parameter '" + name + "' references unknown device property '" + propertyName + "'");
                }
                result.add(property);
            }
            return result;
        }

        public DisplayParameter build() {
            return new DisplayParameter(this);
        }
    }

    /** The keys a parameter definition in a UI profile file may have. */
    @JsonIgnoreProperties(ignoreUnknown = false)
    static final class Definition {
        public String name;
        public TranslatedString displayTitle;
        public DisplayType displayType;
        public Editable editable;
        public boolean resettable;
        public Set<String> inputDeviceProperties;
        public Set<String> outputDeviceProperties;
        public Set<String> overriddenDeviceProperties;
        public LinkedHashMap<String, TranslatedString> enumValues;
        public BigDecimal minValue;
        public BigDecimal maxValue;
        public Integer decimalDigits;
        public TranslatedString inputHint;
        @JsonProperty("isVisible")
        public JavaScriptFunction isVisible;
        @JsonProperty("getDisplayValue")
        public JavaScriptFunction getDisplayValue;
        public JavaScriptFunction setDeviceValues;
        public JavaScriptFunction healthStatus;
        public ButtonAction buttonAction;
        public TrendingConfiguration trendingConfiguration;
        public String description;
        public Boolean enabled;
    }

    /**
     * Reads a parameter from a UI profile: a plain name refers to a parameter defined before (in the
     * registry of the reader), a mapping defines a new one, which is added to the registry.
     */
    public static final class Deserializer extends StdDeserializer<DisplayParameter> {

        public Deserializer() {
            super(DisplayParameter.class);
        }

        @Override
        public DisplayParameter deserialize(JsonParser parser, DeserializationContext context) throws IOException {
            JsonNode node = context.readTree(parser);
            UiRegistry registry = (UiRegistry) context.getAttribute(ATTRIBUTE_REGISTRY);
            if (node.isTextual()) {
                String reference = node.asText();
                DisplayParameter parameter = registry == null ? null : registry.findParameter(reference);
                if (parameter == null) {
                    throw JsonMappingException.from(parser, "Unknown display parameter '" + reference + "'");
                }
                return parameter;
            }
            if (!node.isObject()) {
                throw JsonMappingException.from(parser, "A display parameter is a name or a mapping, not " + node.getNodeType());
            }
            Definition definition = context.readTreeAsValue(node, Definition.class);
            DeviceProfile deviceProfile = (DeviceProfile) context.getAttribute(ATTRIBUTE_DEVICE_PROFILE);
            DisplayParameter parameter;
            try {
                parameter = fromDefinition(definition, deviceProfile);
            } catch (IllegalArgumentException e) {
                throw JsonMappingException.from(parser, e.getMessage(), e);
            }
            if (registry != null) {
                registry.addParameter(parameter);
            }
            return parameter;
        }

        private static DisplayParameter fromDefinition(Definition d, DeviceProfile deviceProfile) {
            Builder builder = new Builder(deviceProfile)
                    .setName(d.name)
                    .setDisplayTitle(d.displayTitle)
                    .setResettable(d.resettable)
                    .setInputDeviceProperties(d.inputDeviceProperties)
                    .setOutputDeviceProperties(d.outputDeviceProperties)
                    .setOverriddenDeviceProperties(d.overriddenDeviceProperties)
                    .setMinValue(d.minValue)
                    .setMaxValue(d.maxValue)
                    .setDecimalDigits(d.decimalDigits)
                    .setInputHint(d.inputHint)
                    .setIsVisible(d.isVisible)
                    .setGetDisplayValue(d.getDisplayValue)
                    .setSetDeviceValues(d.setDeviceValues)
                    .setHealthStatus(d.healthStatus)
                    .setButtonAction(d.buttonAction)
                    .setTrendingConfiguration(d.trendingConfiguration)
                    .setDescription(d.description);
            if (d.displayType != null) {
                builder.setDisplayType(d.displayType);
            }
            if (d.editable != null) {
                builder.setEditable(d.editable);
            }
            if (d.enabled != null) {
                builder.setEnabled(d.enabled);
            }
            DisplayParameter withoutEnums = builder.build();
            if (d.enumValues != null) {
                // Enum keys are raw device values, written as text: read them as the input property's type.
                DeviceProperty input = withoutEnums.getInputDeviceProperties().isEmpty()
                        ? null : withoutEnums.getInputDeviceProperties().iterator().next();
                Map<Object, TranslatedString> values = new LinkedHashMap<>();
                for (Map.Entry<String, TranslatedString> entry : d.enumValues.entrySet()) {
                    values.put(input == null ? entry.getKey() : input.parseValue(entry.getKey()), entry.getValue());
                }
                builder.setEnumValues(values);
                return builder.build();
            }
            return withoutEnums;
        }
    }
}
