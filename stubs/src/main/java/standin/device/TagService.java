// Stand-in for Android's NFC tag service (android.nfc.INfcTag, the service behind android.nfc.Tag and
// its TagTechnology classes) for one tag: connecting succeeds while the device is in reach, and
// transceive passes each frame to the DeviceStandIn behind the tag. Only one tag is in the phone's
// field, the one presented last: once another tag is presented, an earlier one is gone and answers
// "tag lost". Everything else a tag service offers (NDEF, formatting, timeouts) is answered as by a
// tag without NDEF support.
package standin.device;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.IBinder;

final class TagService implements INfcTag {

    private static final int SUCCESS = 0;
    private static final int ERROR_DISCONNECT = -5;
    private static final int ERROR_NOT_SUPPORTED = -21;

    /** The tag in the phone's field: the one presented last. */
    private static volatile TagService inField;

    private final DeviceStandIn device;

    /** A tag presented to the phone: it takes the field from any earlier one. */
    TagService(DeviceStandIn device) {
        this.device = device;
        inField = this;
    }

    @Override
    public int connect(int serviceHandle, int technology) {
        if (!isPresent(serviceHandle)) {
            return ERROR_DISCONNECT;
        }
        return technology == TagTechnology.NFC_V ? SUCCESS : ERROR_NOT_SUPPORTED;
    }

    @Override
    public int reconnect(int serviceHandle) {
        return isPresent(serviceHandle) ? SUCCESS : ERROR_DISCONNECT;
    }

    @Override
    public int[] getTechList(int serviceHandle) {
        return new int[]{TagTechnology.NFC_V};
    }

    @Override
    public boolean isNdef(int serviceHandle) {
        return false;
    }

    @Override
    public boolean isPresent(int serviceHandle) {
        return inField == this;
    }

    @Override
    public TransceiveResult transceive(int serviceHandle, byte[] data, boolean raw) {
        if (!isPresent(serviceHandle)) {
            return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        }
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, device.transceive(data));
    }

    @Override
    public NdefMessage ndefRead(int serviceHandle) {
        return null;
    }

    @Override
    public int ndefWrite(int serviceHandle, NdefMessage message) {
        return ERROR_NOT_SUPPORTED;
    }

    @Override
    public int ndefMakeReadOnly(int serviceHandle) {
        return ERROR_NOT_SUPPORTED;
    }

    @Override
    public boolean ndefIsWritable(int serviceHandle) {
        return false;
    }

    @Override
    public int formatNdef(int serviceHandle, byte[] key) {
        return ERROR_NOT_SUPPORTED;
    }

    @Override
    public Tag rediscover(int serviceHandle) {
        return device.createTag();
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        return SUCCESS;
    }

    @Override
    public int getTimeout(int technology) {
        return 0;
    }

    @Override
    public void resetTimeouts() {
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return false;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 253;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
