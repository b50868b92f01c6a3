package ch.evvarix.nfcapp.cloud;

import java.util.Date;
import java.util.Objects;

import ch.evvarix.nfcapp.model.config.MetaData;
import ch.evvarix.nfcapp.profile.BrokeredSlave;
import configuration.DeviceConfiguration2;

/**
 * A device as the cloud knows it: its serial number, the UID of its NFC chip (nfcId) and its
 * serial identification code (sic, the serial number of the device the app read), when the app
 * was connected to it, and what it registers with (data profile, software module versions).
 * Devices are equal when serial number, nfcId and sic are.
 */
public class CloudDevice {

    private Date connectionTime;
    private String nfcId;
    private CloudRegistrationData registrationData;
    private String serialNumber;
    private String sic;

    /**
     * For JSON mapping.
     */
    public CloudDevice() {
    }

    /**
     * The device a configuration was read from.
     */
    public CloudDevice(DeviceConfiguration2 configuration) {
        this.serialNumber = serialOf(configuration);
        this.nfcId = nfcIdOf(configuration);
        this.sic = serialOf(configuration);
        this.connectionTime = connectionTimeOf(configuration);
        this.registrationData = CloudRegistrationData.fromConfiguration(configuration);
    }

    /**
     * A brokered slave reached through the device a configuration was read from: its serial
     * number is the value of the slave's serial number property (the host's when it has none),
     * NFC id and sic are the host's.
     */
    public CloudDevice(DeviceConfiguration2 configuration, BrokeredSlave slave) {
        Object slaveSerial = slave.getSerialNumberProperty() == null ? null : configuration.getValue(slave.getSerialNumberProperty());
        this.serialNumber = slaveSerial == null ? serialOf(configuration) : slaveSerial.toString();
        this.nfcId = nfcIdOf(configuration);
        this.sic = serialOf(configuration);
        this.connectionTime = connectionTimeOf(configuration);
        this.registrationData = CloudRegistrationData.fromBrokeredSlave(slave);
    }

    private static String serialOf(DeviceConfiguration2 configuration) {
        return configuration.getSerialNumber() == null ? null : configuration.getSerialNumber().toString();
    }

    private static String nfcIdOf(DeviceConfiguration2 configuration) {
        MetaData metaData = configuration.getMetaData();
        return metaData == null ? null : metaData.getNfcSerialNumber();
    }

    private static Date connectionTimeOf(DeviceConfiguration2 configuration) {
        MetaData metaData = configuration.getMetaData();
        if (metaData != null && metaData.getTimestamp() != null) {
            return metaData.getTimestamp();
        }
        return new Date(configuration.getTimestamp());
    }

    public Date getConnectionTime() {
        return connectionTime;
    }

    public String getNfcId() {
        return nfcId;
    }

    public CloudRegistrationData getRegistrationData() {
        return registrationData;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSic() {
        return sic;
    }

    public void setConnectionTime(Date connectionTime) {
        this.connectionTime = connectionTime;
    }

    public void setNfcId(String nfcId) {
        this.nfcId = nfcId;
    }

    public void setRegistrationData(CloudRegistrationData registrationData) {
        this.registrationData = registrationData;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSic(String sic) {
        this.sic = sic;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CloudDevice that = (CloudDevice) o;
        return Objects.equals(serialNumber, that.serialNumber)
                && Objects.equals(nfcId, that.nfcId)
                && Objects.equals(sic, that.sic);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serialNumber, nfcId, sic);
    }
}
