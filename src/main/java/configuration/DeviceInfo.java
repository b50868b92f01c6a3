package configuration;

import app.device.config.DeviceState;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import nfc.NfcChipType;
import nfc.TunnelState;

/**
 * What the device header said when a configuration was read: versions, serial number, tunnel
 * (power) state, chip type and whether the EEPROM checksum was valid.
 */
public final class DeviceInfo {

    private final DeviceVersion deviceVersion;
    private final SerialNumber serialNumber;
    private final TunnelState tunnelState;
    private final NfcChipType nfcChipType;
    private final DeviceState.EepromCrcState eepromCrcState;

    public DeviceInfo(DeviceVersion deviceVersion, SerialNumber serialNumber, TunnelState tunnelState,
                      NfcChipType nfcChipType, DeviceState.EepromCrcState eepromCrcState) {
        this.deviceVersion = deviceVersion;
        this.serialNumber = serialNumber;
        this.tunnelState = tunnelState == null ? TunnelState.UNKNOWN : tunnelState;
        this.nfcChipType = nfcChipType;
        this.eepromCrcState = eepromCrcState == null ? DeviceState.EepromCrcState.UNKNOWN : eepromCrcState;
    }

    /** The header facts of a device state. */
    public static DeviceInfo of(DeviceState state) {
        return new DeviceInfo(state.getDeviceVersion(), state.getSerialNumber(), state.getTunnelState(),
                state.getNfcChipType(), state.getEepromCrcState());
    }

    public DeviceVersion getDeviceVersion() {
        return deviceVersion;
    }

    /** The serial number in its text form, or null if the device had none. */
    public String getSerialNumber() {
        return serialNumber == null ? null : serialNumber.toString();
    }

    public SerialNumber getRawSerialNumber() {
        return serialNumber;
    }

    public TunnelState getTunnelState() {
        return tunnelState;
    }

    public NfcChipType getNfcChipType() {
        return nfcChipType;
    }

    public DeviceState.EepromCrcState getEepromCrcState() {
        return eepromCrcState;
    }

    @Override
    public String toString() {
        return "DeviceInfo(" + deviceVersion + ", " + serialNumber + ", " + tunnelState + ", " + nfcChipType + ", " + eepromCrcState + ")";
    }
}
