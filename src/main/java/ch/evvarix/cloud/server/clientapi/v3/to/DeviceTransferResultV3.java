/*
 * Returned by putDeviceTransferState and pairs the transfer's id with whether the device actually
 * moved.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

/**
 * The outcome of accepting a device transfer.
 */
public class DeviceTransferResultV3 {

    /**
     * This is a primitive boolean, so a response without the value reads as false.
     */
    private boolean transferred;
    private String transferId;

    public String getTransferId() {
        return transferId;
    }

    public boolean isTransferred() {
        return transferred;
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    public void setTransferred(boolean transferred) {
        this.transferred = transferred;
    }
}
