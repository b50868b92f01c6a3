/*
 * Carries the owner and search values that come back as the filter of getDevices' ResultListV3;
 * either may be null.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

/**
 * The filter a device list was made with.
 */
public class DeviceListFilterV3 {

    private String owner;
    private String search;

    public String getOwner() {
        return owner;
    }

    public String getSearch() {
        return search;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
