/*
 * Defines the IOException type for device failures. Each one carries an ErrorHint that callers
 * check to pick a reaction. Subtypes cover a device, or a device type, that differs from the
 * expected one.
 */
package app.device.config

import java.io.IOException

open class DeviceException(
    msg: String?,
    cause: Exception?,
    val hint: ErrorHint
) : IOException(msg, cause) {

    constructor(msg: String?, hint: ErrorHint): this(msg, null, hint)

    /**
     * The message is the cause's toString(), so a null cause leaves both the message and the cause
     * null.
     */
    constructor(cause: Exception?, hint: ErrorHint): this(cause?.toString(), cause, hint)

    enum class ErrorHint {
        TRY_AGAIN,
        TURN_POWER_ON,
        BLE_COMMUNICATION_ERROR,
        PROFILE_MISMATCH,
        EEPROM_UNINITIALIZED,
        WRONG_POWER_STATE,
        WRONG_DEVICE,
        WRONG_DEVICE_TYPE,
        UNSUPPORTED_TAG,
        NOT_ALL_VALUES_WRITTEN,
        WRITE_STOPPED_ON_CLOSE_NFC_CONNECTION_FLAG,
        USE_NEW_DEVICE
    }

    /**
     * The two-string constructor builds its message from both values and fixes the hint to
     * WRONG_DEVICE_TYPE; WrongDeviceException reuses the expected and actual fields but sets
     * WRONG_DEVICE.
     */
    open class MismatchException(message: String?, val expected: String, val actual: String, hint: ErrorHint) : DeviceException(message, hint){
        constructor(expected: String, actual: String) : this("Wrong device type. Expected $expected, found $actual.", expected, actual, ErrorHint.WRONG_DEVICE_TYPE)
    }

    class WrongDeviceException(expectedSerialNumber: String, actualSerialNumber: String):
            MismatchException("Wrong device. Expected $expectedSerialNumber, found $actualSerialNumber.", expectedSerialNumber, actualSerialNumber, ErrorHint.WRONG_DEVICE)

    /**
     * Settings to apply to a configuration name a property its profile lacks, or hold a value the
     * property cannot take. Nothing can be written then.
     */
    class InvalidSettingsException(message: String?) : DeviceException(message, ErrorHint.NOT_ALL_VALUES_WRITTEN)
}
