package app.ownership

import app.ui.configuration.DeviceController
import ch.evvarix.nfcapp.application.ApplicationPreferences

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

    /** The app's settings the screen's parts follow. */
    val preferences: ApplicationPreferences

    /** Stops what runs before the screen is left. */
    fun release() = hideTransferProgress()
}
