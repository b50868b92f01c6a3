package ch.evvarix.cloud.server.clientapi.v3.to;

/**
 * A started device transfer and its state (such as PENDING or ACCEPTED).
 */
public class TransferResponseV3 {

    private String state;
    private String transferId;

    public String getState() {
        return state;
    }

    public String getTransferId() {
        return transferId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }
}
