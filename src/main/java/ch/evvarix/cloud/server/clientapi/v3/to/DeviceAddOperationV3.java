/*
 * Holds the one DeviceAddArgsV3 for ClientApiV3Client.addDevice; the no-argument constructor
 * leaves args null until setArgs is called.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

/**
 * The "add device" operation, sent as {"args": {...}}.
 */
public class DeviceAddOperationV3 {

    private DeviceAddArgsV3 args;

    public DeviceAddOperationV3() {
    }

    public DeviceAddOperationV3(DeviceAddArgsV3 args) {
        this.args = args;
    }

    public DeviceAddArgsV3 getArgs() {
        return args;
    }

    public void setArgs(DeviceAddArgsV3 args) {
        this.args = args;
    }
}
