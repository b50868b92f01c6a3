/*
 * Describes one entry in the data of getDevices' ResultListV3. All four fields are strings and
 * stay null when the response leaves them out.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

/**
 * A device as the client API lists it.
 */
public class DeviceV3 {

    private String id;
    private String name;
    /**
     * Holds the same kind of value that the getDevices filter accepts under the "owner" key.
     */
    private String owner;
    private String serialNumber;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
