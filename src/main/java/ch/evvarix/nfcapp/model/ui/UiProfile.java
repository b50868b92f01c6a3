/*
 * Immutable view model of one device profile, assembled only through the nested Builder, whose
 * constructor fixes the DeviceProfile. List setters on the builder replace what was collected, add
 * methods append, and single-object setters overwrite. build() copies every list into an
 * unmodifiable list, so the builder can keep changing or build again without affecting earlier
 * profiles. The @Valid marks make bean validation descend into the texts, parameters, screens,
 * configurable workflows, menu screen and the SimpleCommissioning, QuataDor, ZalveNix,
 * DalroDorCommissioning and ResetAndRestart configurations, but not into the device profile, name,
 * release code modules, DigitalOwnership or Calibration configurations.
 */
package ch.evvarix.nfcapp.model.ui;

import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.validation.ValidUiProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.validation.Valid;

/**
 * How the values of one device profile are shown: screens of sections of display parameters, the
 * texts they use, and the configurations of the workflows the device offers.
 */
@ValidUiProfile
public final class UiProfile {

    /**
     * Set once from the Builder constructor; neither class has a setter for it.
     */
    private final DeviceProfile deviceProfile;
    private final String name;
    @Valid
    private final List<TranslatedString> strings;
    @Valid
    private final List<DisplayParameter> parameters;
    @Valid
    private final List<Screen> screens;
    private final List<String> releaseCodeModules;
    @Valid
    private final List<ConfigurableWorkflowConfiguration> configurableWorkflows;
    @Valid
    private final Screen configurableMenuOption;
    @Valid
    private final SimpleCommissioningWorkflowConfiguration simpleCommissioningWorkflowConfiguration;
    @Valid
    private final QuataDorConfiguration quataDorConfiguration;
    @Valid
    private final ZalveNixConfiguration zalveNixConfiguration;
    @Valid
    private final DalroDorCommissioningConfiguration dalroDorCommissioningConfiguration;
    @Valid
    private final ResetAndRestartConfiguration resetAndRestartConfiguration;
    private final DigitalOwnershipWorkflowConfiguration digitalOwnershipWorkflowConfiguration;
    private final CalibrationConfiguration calibrationConfiguration;

    private UiProfile(Builder b) {
        this.deviceProfile = b.deviceProfile;
        this.name = b.name;
        // unmodifiableList makes the returned lists throw UnsupportedOperationException on add or
        // set, while the copy keeps later builder changes out.
        this.strings = Collections.unmodifiableList(new ArrayList<>(b.strings));
        this.parameters = Collections.unmodifiableList(new ArrayList<>(b.parameters));
        this.screens = Collections.unmodifiableList(new ArrayList<>(b.screens));
        this.releaseCodeModules = Collections.unmodifiableList(new ArrayList<>(b.releaseCodeModules));
        this.configurableWorkflows = Collections.unmodifiableList(new ArrayList<>(b.configurableWorkflows));
        // Single objects are shared by reference with whoever passed them to the builder, not
        // copied; configurations never set stay null.
        this.configurableMenuOption = b.configurableMenuOption;
        this.simpleCommissioningWorkflowConfiguration = b.simpleCommissioningWorkflowConfiguration;
        this.quataDorConfiguration = b.quataDorConfiguration;
        this.zalveNixConfiguration = b.zalveNixConfiguration;
        this.dalroDorCommissioningConfiguration = b.dalroDorCommissioningConfiguration;
        this.resetAndRestartConfiguration = b.resetAndRestartConfiguration;
        this.digitalOwnershipWorkflowConfiguration = b.digitalOwnershipWorkflowConfiguration;
        this.calibrationConfiguration = b.calibrationConfiguration;
    }

    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }

    public String getName() {
        return name;
    }

    public List<TranslatedString> getStrings() {
        return strings;
    }

    public List<DisplayParameter> getParameters() {
        return parameters;
    }

    /** The parameter of that name, or null. */
    public DisplayParameter getParameter(String parameterName) {
        // A null name returns null without scanning; a parameter whose own name is null never
        // matches, because equals(null) is false.
        if (parameterName == null) {
            return null;
        }
        // Linear search in insertion order, so with parameters named x, y, x a lookup of "x"
        // returns the first x.
        for (DisplayParameter parameter : parameters) {
            if (parameterName.equals(parameter.getName())) {
                return parameter;
            }
        }
        return null;
    }

    public List<Screen> getScreens() {
        return screens;
    }

    /** The names of the release code modules that unlock WITH_RELEASE_CODE parameters. */
    public List<String> getReleaseCodeModules() {
        return releaseCodeModules;
    }

    public List<ConfigurableWorkflowConfiguration> getConfigurableWorkflows() {
        return configurableWorkflows;
    }

    /**
     * True exactly when getConfigurableMenuOption would return a non-null screen.
     */
    public boolean hasConfigurableMenuOption() {
        return configurableMenuOption != null;
    }

    /** The screen opened from the configuration menu's configurable entry, or null. */
    public Screen getConfigurableMenuOption() {
        return configurableMenuOption;
    }

    public SimpleCommissioningWorkflowConfiguration getSimpleCommissioningWorkflowConfiguration() {
        return simpleCommissioningWorkflowConfiguration;
    }

    public QuataDorConfiguration getQuataDorConfiguration() {
        return quataDorConfiguration;
    }

    public ZalveNixConfiguration getZalveNixConfiguration() {
        return zalveNixConfiguration;
    }

    public DalroDorCommissioningConfiguration getDalroDorCommissioningConfiguration() {
        return dalroDorCommissioningConfiguration;
    }

    public ResetAndRestartConfiguration getResetAndRestartConfiguration() {
        return resetAndRestartConfiguration;
    }

    public DigitalOwnershipWorkflowConfiguration getDigitalOwnershipWorkflowConfiguration() {
        return digitalOwnershipWorkflowConfiguration;
    }

    public CalibrationConfiguration getCalibrationConfiguration() {
        return calibrationConfiguration;
    }

    @Override
    public String toString() {
        // Prints only the name, which shows as null when setName was never called.
        return "UiProfile(" + name + ")";
    }

    public static final class Builder {
        /**
         * Given only through the constructor; null is accepted here.
         */
        private final DeviceProfile deviceProfile;
        private String name;
        /**
         * Lists start empty, so a profile built without any add or set calls has empty lists,
         * never null ones.
         */
        private final List<TranslatedString> strings = new ArrayList<>();
        private final List<DisplayParameter> parameters = new ArrayList<>();
        private final List<Screen> screens = new ArrayList<>();
        private final List<String> releaseCodeModules = new ArrayList<>();
        private final List<ConfigurableWorkflowConfiguration> configurableWorkflows = new ArrayList<>();
        private Screen configurableMenuOption;
        private SimpleCommissioningWorkflowConfiguration simpleCommissioningWorkflowConfiguration;
        private QuataDorConfiguration quataDorConfiguration;
        private ZalveNixConfiguration zalveNixConfiguration;
        private DalroDorCommissioningConfiguration dalroDorCommissioningConfiguration;
        private ResetAndRestartConfiguration resetAndRestartConfiguration;
        private DigitalOwnershipWorkflowConfiguration digitalOwnershipWorkflowConfiguration;
        private CalibrationConfiguration calibrationConfiguration;

        public Builder(DeviceProfile deviceProfile) {
            this.deviceProfile = deviceProfile;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * With a null argument the list is already cleared when addAll throws
         * NullPointerException; setScreens and setConfigurableWorkflows behave the same way.
         */
        public Builder setStrings(Collection<TranslatedString> strings) {
            this.strings.clear();
            this.strings.addAll(strings);
            return this;
        }

        public Builder addParameter(DisplayParameter parameter) {
            parameters.add(parameter);
            return this;
        }

        /**
         * Appends; parameters have no replacing setter, so repeated calls accumulate, duplicates
         * included.
         */
        public Builder addParameters(Collection<DisplayParameter> parameters) {
            this.parameters.addAll(parameters);
            return this;
        }

        public Builder setScreens(Collection<Screen> screens) {
            this.screens.clear();
            this.screens.addAll(screens);
            return this;
        }

        public Builder addScreen(Screen screen) {
            screens.add(screen);
            return this;
        }

        /**
         * Modules accumulate in call order, and repeats are kept.
         */
        public Builder addReleaseCodeModule(String module) {
            releaseCodeModules.add(module);
            return this;
        }

        public Builder setConfigurableWorkflows(Collection<ConfigurableWorkflowConfiguration> workflows) {
            configurableWorkflows.clear();
            configurableWorkflows.addAll(workflows);
            return this;
        }

        public Builder setConfigurableMenuOption(Screen screen) {
            this.configurableMenuOption = screen;
            return this;
        }

        public Builder setSimpleCommissioningWorkflowConfiguration(SimpleCommissioningWorkflowConfiguration configuration) {
            this.simpleCommissioningWorkflowConfiguration = configuration;
            return this;
        }

        public Builder setQuataDorConfiguration(QuataDorConfiguration configuration) {
            this.quataDorConfiguration = configuration;
            return this;
        }

        public Builder setZalveNixConfiguration(ZalveNixConfiguration configuration) {
            this.zalveNixConfiguration = configuration;
            return this;
        }

        public Builder setDalroDorCommissioningConfiguration(DalroDorCommissioningConfiguration configuration) {
            this.dalroDorCommissioningConfiguration = configuration;
            return this;
        }

        public Builder setDigitalOwnershipWorkflowConfiguration(DigitalOwnershipWorkflowConfiguration configuration) {
            this.digitalOwnershipWorkflowConfiguration = configuration;
            return this;
        }

        public Builder setResetAndRestartConfiguration(ResetAndRestartConfiguration configuration) {
            this.resetAndRestartConfiguration = configuration;
            return this;
        }

        public Builder setCalibrationConfiguration(CalibrationConfiguration configuration) {
            this.calibrationConfiguration = configuration;
            return this;
        }

        /**
         * May be called more than once; each profile gets its own lists but shares the single
         * objects with the others.
         */
        public UiProfile build() {
            return new UiProfile(this);
        }
    }
}
