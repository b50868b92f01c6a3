package ch.evvarix.nfcapp.model.config

import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import configuration.DeviceConfiguration2
import configuration.DeviceInfo
import configuration.DeviceVersion
import dirtyflag.DirtyFlagMode
import nfc.NfcChipType
import nfc.TunnelState
import java.util.Date
import java.util.EnumSet

/**
 * Makes configurations that were not read from a device: simulated ones (demo mode, debug menu)
 * filled with the profile's default values, and empty ones to be filled by the caller.
 */
class ConfigurationFactory {

    /** How a simulated device behaves. */
    enum class Flag {
        POWERED,
        UNPOWERED,
        FORCED_SETPOINT,
        READ_ONLY
    }

    /**
     * A simulated configuration holding the default value of every property that passes the filter
     * (RAM values only when powered), powered and read-only as the flags say.
     */
    fun create(profile: DeviceProfile, filter: DevicePropertyFilter, flags: EnumSet<Flag>): DeviceConfiguration2 {
        val powered = Flag.POWERED in flags || Flag.FORCED_SETPOINT in flags
        val configuration = createConfiguration(profile, true)
        configuration.applyFilter(filter)
        configuration.setPoweredOn(powered)
        configuration.setReadOnly(Flag.READ_ONLY in flags)
        for (property in profile.properties) {
            if (!filter.includes(property)) continue
            if (property.location.isOnDevice && !property.access.hasEepromAccess() && !powered) continue
            property.defaultValue?.let { configuration.setValue(property, it, DirtyFlagMode.CLEAR_DIRTY_FLAG_IF_SET) }
        }
        // A simulated device without a serial number in its profile gets the test serial number.
        profile.getPropertyByName(DeviceConfiguration2.SERIAL_NUMBER_PROPERTY)?.let {
            if (filter.includes(it) && !configuration.hasValue(it)) {
                configuration.setValue(it, SerialNumber.TEST_INSTANCE, DirtyFlagMode.CLEAR_DIRTY_FLAG_IF_SET)
            }
        }
        val tunnel = if (powered) TunnelState.OPEN else TunnelState.CLOSED
        configuration.setDeviceInfo(
            DeviceInfo(DeviceVersion(0, profile.headerVersion, profile.dataVersion), configuration.serialNumber, tunnel, null, null)
        )
        return configuration
    }

    /** Same as [create]. */
    fun createConfig(profile: DeviceProfile, filter: DevicePropertyFilter, flags: EnumSet<Flag>): DeviceConfiguration2 =
        create(profile, filter, flags)

    /**
     * An empty configuration of the profile (no values, nothing included), simulated unless told
     * otherwise.
     */
    @JvmOverloads
    fun createConfiguration(profile: DeviceProfile, simulated: Boolean = true): DeviceConfiguration2 {
        val configuration = DeviceConfiguration2(profile)
        configuration.setSimulated(simulated)
        configuration.setMetaData(MetaData(null, null, false, Date(), null))
        return configuration
    }

    /**
     * Makes the configuration look as read from the given tag: chip UID and type in the metadata,
     * the tunnel state in the device info (OPEN = powered).
     */
    fun attachTag(configuration: DeviceConfiguration2, tunnelState: TunnelState, tagUid: String, chipType: NfcChipType?) {
        val old = configuration.getMetaData()
        configuration.setMetaData(MetaData(tagUid, chipType, old?.isConverter() ?: false, old?.getTimestamp() ?: Date(), old?.getTimeOfChange()))
        val profile = configuration.getDeviceProfile()
        val version = configuration.getDeviceInfo()?.getDeviceVersion() ?: DeviceVersion(0, profile.headerVersion, profile.dataVersion)
        configuration.setDeviceInfo(DeviceInfo(version, configuration.getSerialNumber(), tunnelState, chipType, null))
        configuration.setPoweredOn(tunnelState == TunnelState.OPEN)
        configuration.setReadOnly(tunnelState == TunnelState.LOCKED)
    }

    companion object {
        /** The flags a simulated configuration needs to behave like the given one. */
        @JvmStatic
        fun requiredTypes(configuration: DeviceConfiguration2): EnumSet<Flag> {
            val flags = EnumSet.of(if (configuration.isPoweredOn()) Flag.POWERED else Flag.UNPOWERED)
            if (configuration.isReadOnly()) {
                flags.add(Flag.READ_ONLY)
            }
            return flags
        }
    }
}
