// Stand-in for the converter's firmware updater (converter.DisplayMode): the firmware version the
// converter is to run, and the update that brings it there.
package converter;

public class DisplayMode {

    private static final int LATEST_VERSION = 140;
    private int installedVersion = LATEST_VERSION;

    /** The firmware version the update installs. */
    public int getSelectedVersion() {
        return LATEST_VERSION;
    }

    /** Installs the selected version; true when the converter runs it afterwards. */
    public boolean updateFirmware() {
        installedVersion = getSelectedVersion();
        return installedVersion == LATEST_VERSION;
    }
}
