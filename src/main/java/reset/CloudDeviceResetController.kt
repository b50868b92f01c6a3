package reset

import app.ui.configuration.DeviceController

/**
 * The controller of the cloud device reset screen, as its states ([CloudDeviceResetState]) use it.
 */
interface CloudDeviceResetController : DeviceController {
    /**
     * Asks the cloud to reset the device (CloudService.resetDevice) and then shows
     * [CloudDeviceResetState.CLOUD_DEVICE_RESET_SUCCESSFUL] or the error that applies.
     */
    fun resetDevice()
}
