package ch.evvarix.nfcapp.profile;

import androidx.annotation.Nullable;

import ch.evvarix.nfcapp.model.ui.PoweredOption;
import ch.evvarix.nfcapp.profile.validation.ValidDeviceProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

/**
 * What one kind of device holds, read from a device profile file: its properties (where each value
 * is stored and how it is shown), the data profiles it implements and the header and data versions
 * (DHV, DDV) that identify it.
 */
@ValidDeviceProfile
public final class DeviceProfile {

    /** Where a profile file came from. */
    public enum ProfileOrigin {
        BUILT_IN,
        EXTERNAL_STORAGE
    }

    @NotEmpty
    private final String name;
    private final String title;
    private final int headerVersion;
    private final int dataVersion;
    @NotNull
    private final ProfileOrigin source;
    @NotEmpty
    private final List<DataProfileId> subprofiles;
    @NotNull
    private final DataProfileId dataProfileId;
    private final List<BrokeredSlave> brokeredSlaves;
    private final boolean demoOnly;
    @NotNull
    private final PoweredOption poweredOption;
    @Valid
    private final List<DeviceProperty> properties;
    private final Map<String, DeviceProperty> propertiesByName;

    public DeviceProfile(String name, String title, int headerVersion, int dataVersion, ProfileOrigin source,
                         DataProfileId dataProfileId, List<DataProfileId> subprofiles,
                         List<BrokeredSlave> brokeredSlaves, boolean demoOnly, PoweredOption poweredOption,
                         List<DeviceProperty> properties) {
        this.name = name;
        this.title = title;
        this.headerVersion = headerVersion;
        this.dataVersion = dataVersion;
        this.source = source;
        this.dataProfileId = dataProfileId;
        this.subprofiles = Collections.unmodifiableList(new ArrayList<>(subprofiles));
        this.brokeredSlaves = Collections.unmodifiableList(new ArrayList<>(brokeredSlaves));
        this.demoOnly = demoOnly;
        this.poweredOption = poweredOption;
        this.properties = Collections.unmodifiableList(new ArrayList<>(properties));
        Map<String, DeviceProperty> byName = new LinkedHashMap<>();
        for (DeviceProperty property : properties) {
            byName.putIfAbsent(property.getName(), property);
        }
        this.propertiesByName = byName;
    }

    /** The profile's file name, e.g. "PROFILE_DDV_04_3E0022.xml". */
    public String getName() {
        return name;
    }

    /** The file name without ".xml". */
    public String getId() {
        return name.endsWith(".xml") ? name.substring(0, name.length() - 4) : name;
    }

    public String getTitle() {
        return title;
    }

    /** DHV: the device header version this profile is for. */
    public int getHeaderVersion() {
        return headerVersion;
    }

    /** DDV: the device data version this profile is for. */
    public int getDataVersion() {
        return dataVersion;
    }

    public ProfileOrigin getSource() {
        return source;
    }

    /** The main data profile. */
    public DataProfileId getDataProfileId() {
        return dataProfileId;
    }

    /** Every data profile this device implements. */
    public List<DataProfileId> getSubprofiles() {
        return subprofiles;
    }

    public List<BrokeredSlave> getBrokeredSlaves() {
        return brokeredSlaves;
    }

    /** A profile only offered in demo mode (simulation). */
    public boolean isDemoOnly() {
        return demoOnly;
    }

    public PoweredOption getPoweredOption() {
        return poweredOption;
    }

    public List<DeviceProperty> getProperties() {
        return properties;
    }

    public DeviceProperty getPropertyByName(@Nullable String propertyName) {
        return propertyName == null ? null : propertiesByName.get(propertyName);
    }

    public DeviceProperty getPropertyById(@Nullable DevicePropertyId id) {
        if (id == null) {
            return null;
        }
        for (DeviceProperty property : properties) {
            if (id.equals(property.getDatapoint())) {
                return property;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
