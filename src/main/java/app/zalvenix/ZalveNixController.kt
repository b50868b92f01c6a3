/*
 * Declares the operations that report screen states call on their controller: keeping the selected
 * images and thumbnails, showing the template and information screens, and starting, scheduling or
 * cancelling report requests.
 */
package app.zalvenix

import android.net.Uri
import app.mid.ZalveNixHost

interface ZalveNixController : ZalveNixHost {
    fun clearImages()
    fun loadThumbnails()
    fun setThumbnailSectionVisible(visible: Boolean)
    fun startGenerateReport()
    fun showTemplateButtons(buttonsEnabled: Boolean)
    fun startLoadReport()
    fun showInformation()
    fun showAdditionalInformation()
    fun setImages(imageUris: List<Uri>)
    fun showPendingInformation()
    fun scheduleReport()
    fun hasMatchingProperty(): Boolean
    fun cancelRequest()
    fun hasUnsavedReport(): Boolean
    val isConnected: Boolean
}
