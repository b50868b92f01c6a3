// Stand-in for a device behind NFC (the device's NFC chip and firmware, reached through Android's NFC
// service): it holds the device memory, filled from one device profile file (header versions, the
// profile's default values) like a device fresh from the factory, and answers the
// ISO 15693 frames the app sends (GET SYSTEM INFO, extended read single/multiple block, extended write
// single block) the way the device does. The app reaches it the way it reaches a real tag: an Intent
// carrying an android.nfc.Tag (createTagIntent) whose tag service is this device, so the app's own
// NfcV transceive calls end here. The Bluetooth NFC converter stand-in passes its frames to the same
// device. A read returns what the last write stored.
package standin.device;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ch.evvarix.nfcapp.model.raw.SerialNumber;

public final class DeviceStandIn {

    /** Memory layout of the device (the firmware's header, then EEPROM values, then RAM values). */
    static final int MEMORY_SIZE = 0x2000;
    static final int BLOCK_SIZE = 4;
    static final int MAGIC = 0x4556;
    static final int ADDRESS_MAGIC = 0x0000;
    static final int ADDRESS_HEADER_VERSION = 0x0002;
    static final int ADDRESS_TUNNEL = 0x0003;
    static final int ADDRESS_DATA_VERSION = 0x0004;
    static final int ADDRESS_APPLICATION_VERSION = 0x0008;
    static final int ADDRESS_EEPROM_CRC_STATE = 0x000C;
    static final int ADDRESS_SERIAL_NUMBER = 0x0010;
    static final int EEPROM_START = 0x0020;
    static final int RAM_START = 0x1000;

    static final int TUNNEL_OPEN = 1;
    static final int TUNNEL_CLOSED = 2;
    static final int TUNNEL_LOCKED = 3;
    static final int CRC_STATE_VALID = 1;

    /** ISO 15693 commands and error codes the device knows. */
    static final int CMD_GET_SYSTEM_INFO = 0x2B;
    static final int CMD_EXT_READ_SINGLE_BLOCK = 0x30;
    static final int CMD_EXT_WRITE_SINGLE_BLOCK = 0x31;
    static final int CMD_EXT_READ_MULTIPLE_BLOCKS = 0x33;
    static final int ERROR_NOT_SUPPORTED = 0x01;
    static final int ERROR_UNKNOWN = 0x0F;
    static final int ERROR_BLOCK_NOT_AVAILABLE = 0x10;
    static final int ERROR_BLOCK_LOCKED = 0x12;
    static final int MAX_BLOCKS_PER_READ = 32;
    /** IC reference byte of the chip (ams). */
    static final int IC_REFERENCE_AMS = 0x01;

    private final byte[] memory = new byte[MEMORY_SIZE];
    private final byte[] uid;
    private boolean powered;
    private boolean locked;

    private DeviceStandIn(byte[] uid, boolean powered) {
        this.uid = uid;
        this.powered = powered;
    }

    /**
     * A device of the profile in the given device profile file (the XML the app ships), fresh from
     * the factory: header (DHV/DDV of the profile, serial number) and every value kept in the device
     * at the profile's default.
     */
    public static DeviceStandIn fromProfileXml(InputStream profileXml, SerialNumber serialNumber, boolean powered) throws IOException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(profileXml).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Unreadable device profile: " + e.getMessage(), e);
        }
        byte[] serial = serialNumber.toBytes();
        // UID as the chip reports it, least significant byte first: E0 (ISO 15693), manufacturer, 6 bytes.
        byte[] uid = new byte[]{serial[6], serial[5], serial[4], serial[3], serial[2], serial[1], 0x36, (byte) 0xE0};
        DeviceStandIn device = new DeviceStandIn(uid, powered);
        device.putInt(ADDRESS_MAGIC, 2, MAGIC);
        device.putInt(ADDRESS_HEADER_VERSION, 1, number(root.getAttribute("headerVersion")));
        device.putInt(ADDRESS_DATA_VERSION, 4, number(root.getAttribute("dataVersion")));
        device.putInt(ADDRESS_APPLICATION_VERSION, 4, 0x00290100);
        device.putInt(ADDRESS_EEPROM_CRC_STATE, 1, CRC_STATE_VALID);
        System.arraycopy(serial, 0, device.memory, ADDRESS_SERIAL_NUMBER, serial.length);
        NodeList properties = root.getElementsByTagName("property");
        for (int i = 0; i < properties.getLength(); i++) {
            Element property = (Element) properties.item(i);
            String location = property.getAttribute("location");
            if ((location.isEmpty() || location.equals("DEVICE")) && property.hasAttribute("default")) {
                device.store(property.getAttribute("type"), (int) number(property.getAttribute("address")),
                        (int) number(property.getAttribute("size")), property.getAttribute("default"));
            }
        }
        device.updateTunnel();
        return device;
    }

    private static long number(String text) {
        String t = text.trim();
        return t.startsWith("0x") || t.startsWith("0X") ? Long.parseLong(t.substring(2), 16) : Long.parseLong(t);
    }

    private void store(String type, int address, int size, String value) {
        switch (type) {
            case "INTEGER":
                putInt(address, size, new BigDecimal(value.trim()).longValueExact());
                break;
            case "STRING": {
                byte[] text = value.getBytes(StandardCharsets.UTF_8);
                Arrays.fill(memory, address, address + size, (byte) 0);
                System.arraycopy(text, 0, memory, address, Math.min(size, text.length));
                break;
            }
            case "BYTES": {
                String hex = value.replaceAll("\\s", "");
                for (int i = 0; i < Math.min(size, hex.length() / 2); i++) {
                    memory[address + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                break;
            }
            default:
                // SERIAL: the serial number in the header is the device's own
                break;
        }
    }

    private void putInt(int address, int size, long value) {
        for (int i = size - 1; i >= 0; i--) {
            memory[address + i] = (byte) value;
            value >>= 8;
        }
    }

    /** Whether the device has mains power: only then its RAM values are reachable (tunnel open). */
    public synchronized void setPowered(boolean powered) {
        this.powered = powered;
        updateTunnel();
    }

    /** A locked device refuses every write. */
    public synchronized void setLocked(boolean locked) {
        this.locked = locked;
        updateTunnel();
    }

    private void updateTunnel() {
        memory[ADDRESS_TUNNEL] = (byte) (locked ? TUNNEL_LOCKED : powered ? TUNNEL_OPEN : TUNNEL_CLOSED);
    }

    /** The chip's UID, least significant byte first (as android.nfc.Tag#getId gives it). */
    public byte[] getUid() {
        return uid.clone();
    }

    /** A copy of the memory bytes at address (what the device holds now). */
    public synchronized byte[] read(int address, int length) {
        return Arrays.copyOfRange(memory, address, address + length);
    }

    /** Puts bytes into the memory at address, as the device's firmware does with a value it measured or computed. */
    public synchronized void write(int address, byte[] data) {
        System.arraycopy(data, 0, memory, address, data.length);
    }

    /**
     * Answers one ISO 15693 request frame ([flags, command, parameters...]) with a response frame
     * ([0x00, data...] or [0x01, error code]).
     */
    public synchronized byte[] transceive(byte[] frame) {
        if (frame.length < 2) {
            return error(ERROR_UNKNOWN);
        }
        int command = frame[1] & 0xff;
        switch (command) {
            case CMD_GET_SYSTEM_INFO:
                return systemInfo();
            case CMD_EXT_READ_SINGLE_BLOCK:
                return frame.length < 4 ? error(ERROR_UNKNOWN) : readBlocks(blockNumber(frame, 2), 1);
            case CMD_EXT_READ_MULTIPLE_BLOCKS:
                return frame.length < 6 ? error(ERROR_UNKNOWN) : readBlocks(blockNumber(frame, 2), blockNumber(frame, 4) + 1);
            case CMD_EXT_WRITE_SINGLE_BLOCK:
                return frame.length < 4 + BLOCK_SIZE ? error(ERROR_UNKNOWN) : writeBlock(blockNumber(frame, 2), Arrays.copyOfRange(frame, 4, 4 + BLOCK_SIZE));
            default:
                return error(ERROR_NOT_SUPPORTED);
        }
    }

    private static int blockNumber(byte[] frame, int offset) {
        return (frame[offset] & 0xff) | (frame[offset + 1] & 0xff) << 8;
    }

    private byte[] systemInfo() {
        byte[] answer = new byte[15];
        answer[0] = 0x00;
        answer[1] = 0x0F;
        System.arraycopy(uid, 0, answer, 2, uid.length);
        answer[10] = 0x00; // DSFID
        answer[11] = 0x00; // AFI
        answer[12] = (byte) 0xFF; // number of blocks - 1 (more than fit: see extended commands)
        answer[13] = BLOCK_SIZE - 1;
        answer[14] = IC_REFERENCE_AMS;
        return answer;
    }

    private byte[] readBlocks(int firstBlock, int count) {
        if (count > MAX_BLOCKS_PER_READ) {
            return error(ERROR_UNKNOWN);
        }
        int start = firstBlock * BLOCK_SIZE;
        int end = start + count * BLOCK_SIZE;
        if (end > MEMORY_SIZE) {
            return error(ERROR_BLOCK_NOT_AVAILABLE);
        }
        if (end > RAM_START && !powered) {
            return error(ERROR_UNKNOWN);
        }
        byte[] answer = new byte[1 + end - start];
        System.arraycopy(memory, start, answer, 1, end - start);
        return answer;
    }

    private byte[] writeBlock(int block, byte[] data) {
        int start = block * BLOCK_SIZE;
        if (start + BLOCK_SIZE > MEMORY_SIZE) {
            return error(ERROR_BLOCK_NOT_AVAILABLE);
        }
        if (start < EEPROM_START || locked) {
            // the header belongs to the firmware; a locked device takes no values
            return error(ERROR_BLOCK_LOCKED);
        }
        if (start >= RAM_START && !powered) {
            return error(ERROR_UNKNOWN);
        }
        System.arraycopy(data, 0, memory, start, BLOCK_SIZE);
        return new byte[]{0x00};
    }

    private static byte[] error(int code) {
        return new byte[]{0x01, (byte) code};
    }

    /**
     * The tag as Android's NFC service hands it to the app (ISO 15693 / NfcV), with this device
     * behind it.
     */
    public Tag createTag() {
        Bundle nfcV = new Bundle();
        nfcV.putByte(NfcV.EXTRA_RESP_FLAGS, (byte) 0);
        nfcV.putByte(NfcV.EXTRA_DSFID, (byte) 0);
        Tag tag = new Tag(getUid(), new int[]{TagTechnology.NFC_V}, new Bundle[]{nfcV}, 1, 0L, new TagService(this));
        // The NFC service marks the tag connected to NfcV when the app connects. Under Robolectric
        // NfcV.connect() never reaches the service (its shadow only sets a flag), so the tag is
        // marked here, as the service would have done.
        tag.setConnectedTechnology(TagTechnology.NFC_V);
        return tag;
    }

    /** The Intent Android delivers when this device is held to the phone. */
    public Intent createTagIntent() {
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, createTag());
        intent.putExtra(NfcAdapter.EXTRA_ID, getUid());
        return intent;
    }
}
