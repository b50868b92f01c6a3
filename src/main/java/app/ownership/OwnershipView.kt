package app.ownership

import app.ui.configuration.DeviceController

interface OwnershipView : DeviceController {
    fun restartScan()
    fun setCloudOverviewVisible(visible: Boolean)
    fun hideTransferProgress()
    fun prepareTransferProgress()
    /**
     * text is a string resource id and is left null when the warning is being hidden.
     */
    fun setWarningViewVisible(visible: Boolean, text: Int? = null)
    fun getResourceString(id: Int): String
}
