package ch.evvarix.cloud.server.deviceapi.v2.to;

/**
 * Asks the device API for a claiming code valid for the given number of minutes.
 */
public class ClaimingClearanceRequestV2 {

    private int validForMinutes;

    public int getValidForMinutes() {
        return validForMinutes;
    }

    public void setValidForMinutes(int validForMinutes) {
        this.validForMinutes = validForMinutes;
    }
}
