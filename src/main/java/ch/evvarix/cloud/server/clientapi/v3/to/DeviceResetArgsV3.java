/*
 * Identifies the device to reset by two strings, which DeviceResetOperationV3 places under args.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

/**
 * Names the device to reset by its NFC id and SIC.
 */
public class DeviceResetArgsV3 {

    private String nfcId;
    private String sic;

    public DeviceResetArgsV3() {
    }

    /**
     * The constructor takes nfcId before sic, and both are strings, so swapped arguments still
     * compile.
     */
    public DeviceResetArgsV3(String nfcId, String sic) {
        this.nfcId = nfcId;
        this.sic = sic;
    }

    public String getNfcId() {
        return nfcId;
    }

    public String getSic() {
        return sic;
    }

    public void setNfcId(String nfcId) {
        this.nfcId = nfcId;
    }

    public void setSic(String sic) {
        this.sic = sic;
    }
}
