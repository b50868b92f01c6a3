package ch.evvarix.nfcapp.model.config;

import java.util.Date;

import nfc.NfcChipType;

/**
 * Facts about how a configuration was obtained: from which NFC chip (its UID, its type), whether
 * through the Bluetooth converter, when it was read and when it was last changed.
 */
public final class MetaData {

    private final String nfcSerialNumber;
    private final NfcChipType nfcChipType;
    private final boolean converter;
    private final Date timestamp;
    private Date timeOfChange;

    public MetaData(String nfcSerialNumber, NfcChipType nfcChipType, boolean converter, Date timestamp, Date timeOfChange) {
        this.nfcSerialNumber = nfcSerialNumber;
        this.nfcChipType = nfcChipType;
        this.converter = converter;
        this.timestamp = timestamp;
        this.timeOfChange = timeOfChange;
    }

    public MetaData copy() {
        return new MetaData(nfcSerialNumber, nfcChipType, converter, timestamp, timeOfChange);
    }

    /** The UID of the NFC chip the configuration was read from (hex, most significant byte first), or null. */
    public String getNfcSerialNumber() {
        return nfcSerialNumber;
    }

    /** The chip id shown to the user: the chip's UID. */
    public String getChipId() {
        return nfcSerialNumber;
    }

    public NfcChipType getNfcChipType() {
        return nfcChipType;
    }

    /** Same as {@link #getNfcChipType()}. */
    public NfcChipType getMaskCounter() {
        return getNfcChipType();
    }

    /** Whether the configuration was read through the Bluetooth NFC converter. */
    public boolean isConverter() {
        return converter;
    }

    /** When the configuration was read (or created). */
    public Date getTimestamp() {
        return timestamp;
    }

    /** Same as {@link #getTimestamp()}. */
    public Date getDate() {
        return getTimestamp();
    }

    /** When the configuration was last written to (or changed on) the device, or null. */
    public Date getTimeOfChange() {
        return timeOfChange;
    }

    public void setTimeOfChange(Date timeOfChange) {
        this.timeOfChange = timeOfChange;
    }

    @Override
    public String toString() {
        return "MetaData(chip=" + nfcSerialNumber + ", type=" + nfcChipType + ", converter=" + converter
                + ", timestamp=" + timestamp + ", timeOfChange=" + timeOfChange + ")";
    }
}
