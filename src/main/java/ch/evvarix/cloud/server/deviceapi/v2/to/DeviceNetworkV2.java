/*
 * Lists the devices reachable through one device, each as a NetworkDevice with an address and a
 * serial number. The outer list is kept by reference, and both fields of each entry are plain
 * strings.
 */
package ch.evvarix.cloud.server.deviceapi.v2.to;

import java.util.List;

/**
 * The devices reachable through a device (its network), each by address and serial number.
 */
public class DeviceNetworkV2 {

    /**
     * Stays null until it is set or filled by a mapper.
     */
    private List<NetworkDevice> devices;

    public List<NetworkDevice> getDevices() {
        return devices;
    }

    public void setDevices(List<NetworkDevice> devices) {
        this.devices = devices;
    }

    /**
     * One device of the network.
     */
    public static class NetworkDevice {

        private String address;
        private String serialNumber;

        public NetworkDevice() {
        }

        /**
         * The constructor takes address before serialNumber, and both are strings, so a swap
         * compiles.
         */
        public NetworkDevice(String address, String serialNumber) {
            this.address = address;
            this.serialNumber = serialNumber;
        }

        public String getAddress() {
            return address;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }
    }
}
