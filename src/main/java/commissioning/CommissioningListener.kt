/*
 * Commissioning callbacks for device connection changes, wizard completion and instructions, on
 * top of DeviceController.
 */
package commissioning

import app.ui.configuration.DeviceController

interface CommissioningListener : DeviceController {
    fun onDeviceConnected()
    fun onDeviceDisconnected()
    fun finishWizard()
    fun showInstructions()
}
