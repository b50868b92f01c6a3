package ch.evvarix.cloud.server.deviceapi.v2.to;

import java.util.Date;

/**
 * A claiming code and the time it expires. The code lets a client add the device to a group.
 */
public class ClaimingClearanceV2 {

    private String code;
    private Date validUntil;

    public String getCode() {
        return code;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }
}
