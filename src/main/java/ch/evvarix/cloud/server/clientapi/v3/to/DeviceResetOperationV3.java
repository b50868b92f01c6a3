/*
 * Holds the one DeviceResetArgsV3 for postDeviceReset; the no-argument constructor leaves args
 * null until setArgs is called.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

/**
 * The "reset device" operation, sent as {"args": {...}}.
 */
public class DeviceResetOperationV3 {

    private DeviceResetArgsV3 args;

    public DeviceResetOperationV3() {
    }

    public DeviceResetOperationV3(DeviceResetArgsV3 args) {
        this.args = args;
    }

    public DeviceResetArgsV3 getArgs() {
        return args;
    }

    public void setArgs(DeviceResetArgsV3 args) {
        this.args = args;
    }
}
