/*
 * Drives the report screen. It collects up to five picture URIs, shows their thumbnails, builds
 * the template, information and additional-information screens from the mid model, and sends
 * reports through the report service. Generating and loading each run as the one job on the
 * activity's lifecycle scope: the service call runs on Dispatchers.IO and the resulting state
 * change runs back on the launching context. A generate stores its result in cloudReport, which
 * startLoadReport reads, so generation has to come before loading. Image names are captured when
 * the thumbnail section is hidden and are later paired by index with the URIs to build the report
 * data.
 */
package app.zalvenix.impl

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.squareup.otto.Bus
import javascript.JavaScriptUserMetadata as JavascriptUserMetadata
import app.mid.BaseMidActivity
import app.mid.ZalveNixImage
import app.midbase.BaseMidController
import app.zalvenix.ZalveNixController
import app.text.formatCount
import app.ui.configuration.ScreenState
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.NetworkStateListener
import ch.evvarix.nfcapp.cloud.ReportIdResult
import ch.evvarix.nfcapp.cloud.ReportService
import ch.evvarix.nfcapp.cloud.RequestExecutor
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.ZalveNixTemplate
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.SlaveType as ProfileType
import ch.evvarix.nfcapp.ui.activities.ConfigurationState
import ch.evvarix.nfcapp.ui.activities.mid.report.ZalveNixActivity
import ch.ergon.android.util.ImageUtils
import ch.ergon.android.util.Logger2 as Logging
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ZalveNixControllerImpl(
    override val activity: ZalveNixActivity,
    networkStateListener: NetworkStateListener,
    cloudConnector: CloudConnectorFactory,
    cloudRequestExecutor: RequestExecutor,
    bus: Bus,
    private val reportHandler: ReportService,
    javascriptUserMetadata: JavascriptUserMetadata,
    logEventHandler: AssistantEventLogEventHandler
) : BaseMidController(
    "zalveNix",
    activity,
    networkStateListener,
    cloudConnector,
    cloudRequestExecutor,
    bus,
    javascriptUserMetadata,
    logEventHandler
), ZalveNixController {

    override val view: BaseMidActivity
        get() = activity

    /**
     * The single pending generate or load coroutine. Each start method and cancelRequest cancel it
     * before anything else happens.
     */
    private var job: Job? = null
    /**
     * Set from every generate result, even one with no report id. startLoadReport dereferences
     * this field and its reportId with !!, so both must be non-null before a load starts.
     */
    var cloudReport: ReportIdResult? = null
    private var imageUris: MutableList<Uri> = mutableListOf()
    /**
     * Names read from the thumbnail section when it is hidden. Until then the field is null and
     * every image gets an empty name.
     */
    private var imageNames: List<String>? = null
    val logger = Logging.LogTag(ZalveNixControllerImpl::class.java)

    override fun clearImages() {
        imageUris.clear()
        activity.uiHandler.clear()
    }

    private val template: ZalveNixTemplate?
        get() = midModel.template

    private fun buildAdditionalInfoProfile(): UiProfile {
        template
        return buildProfile(
            midModel.sections.additionalInformationSections
        )
    }

    fun buildInformationProfile(): UiProfile {
        template
        return buildProfile(
            midModel.sections.informationSections
        )
    }

    /**
     * Returns true when the session supports at least one property of the model's device profile.
     * An empty property list gives false.
     */
    override fun hasMatchingProperty(): Boolean {
        val profile: DeviceProfile = midModel.uiProfile.deviceProfile
        return profile.properties.any { property: DeviceProperty ->
            activity.configurationUi.session.supports(
                property
            )
        }
    }

    /**
     * Only the two load-report failure states count as error states here.
     */
    override fun isErrorState(state: ConfigurationState): Boolean {
        return state == ZalveNixState.LOAD_REPORT_ERROR || state == ZalveNixState.LOAD_REPORT_ERROR_CLOUD_NOT_AVAILABLE
    }

    override fun showInformation() {
        activity.setUiProfile(buildInformationProfile())
    }

    override fun showAdditionalInformation() {
         activity.setUiProfile(buildAdditionalInfoProfile())
    }

    /**
     * Decodes each selected URI into a full-size bitmap. If any stream throws IOException, no
     * thumbnails are shown and the screen returns to picture selection.
     */
    override fun loadThumbnails() {
        try {
            activity.uiHandler.showThumbnails(imageUris.map { uri: Uri ->
                activity.contentResolver.openInputStream(uri).use { stream ->
                    BitmapFactory.decodeStream(stream)
                }
            })
        } catch (e: IOException) {
            logger.logException(e, "Error creating thumbnails for the selected pictures!")
            activity.changeState(ZalveNixState.SELECT_PICTURE)
        }
    }

    override fun cancelRequest() {
        job?.cancel()
        job = null
    }

    /**
     * The names are taken from the UI handler before the section is hidden, so the report later
     * uses the names present at that moment.
     */
    override fun setThumbnailSectionVisible(visible: Boolean) {
        if (!visible) {
            imageNames = activity.uiHandler.imageNames
        }
        activity.uiHandler.setSectionVisible(R.layout.thumbnail_section, visible)
    }

    override fun startLoadReport() {
        cancelRequest()
        activity.deleteReportFile()
        job = activity.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                reportHandler.loadReport(
                    activity.deviceConfiguration,
                    cloudReport!!.reportId!!,
                    AppSupportedReportType.MID_REPORT,
                    loggingContext
                ).also { activity.setReportFile(it.result) }
            }
            if (result.result != null) {
                resetRequest()
                activity.openReportFile()
            } else {
                // A failed load goes to the cloud-unavailable state when the cloud reported
                // maintenance, and to the generic load error otherwise. These are the two states
                // that isErrorState recognises.
                val state =
                    if (result.cloudUnderMaintenance) ZalveNixState.LOAD_REPORT_ERROR_CLOUD_NOT_AVAILABLE else ZalveNixState.LOAD_REPORT_ERROR
                activity.changeState(state)
            }
        }
    }

    override fun showPendingInformation() {
        // The quota picks the text. Exactly 1 uses the singular string. Any other count, including
        // 0, is formatted into the plural template, so 3 fills that template with 3.
        val reportQuota = reportHandler.getReportQuota(username)
        val pendingText: CharSequence =
            if (reportQuota == 1) activity.getText(R.string.mid_report_pending_report_information_singular)
            else formatCount(
                activity.getText(R.string.mid_report_pending_report_information)
                    .toString(),
                reportQuota
            )
        activity.uiHandler.setPendingInformation(pendingText.toString())
    }

    override fun setImages(imageUris: List<Uri>) {
        this.imageUris.clear()
        this.imageUris.addAll(imageUris)
        // Pictures past MAX_IMAGE_COUNT are dropped from the end, so picking 7 keeps the first 5
        // and shows a toast.
        if (imageUris.isNotEmpty() && this.imageUris.size > MAX_IMAGE_COUNT) {
            this.imageUris = this.imageUris.subList(
                0,
                MAX_IMAGE_COUNT
            )
            activity.showTooManyPicturesToast()
        }
        // An empty selection leaves the current state as it is.
        if (this.imageUris.isNotEmpty()) {
            activity.changeState(ZalveNixState.PICTURE_OVERVIEW)
        }
    }

    override fun showTemplateButtons(buttonsEnabled: Boolean) {
        activity.setUiProfile(buildTemplateProfile(buttonsEnabled))
    }

    /**
     * Builds a profile with one screen from the model's strings and parameters. Its single section
     * holds one button per template, and buttonsEnabled sets the enabled flag on every button.
     */
    fun buildTemplateProfile(buttonsEnabled: Boolean): UiProfile {
        val deviceProfile = activity.deviceConfiguration.deviceProfile
        val uiProfile = midModel.uiProfile
        val profileBuilder = UiProfile.Builder(deviceProfile)
            .setStrings(uiProfile.strings)
        val screenBuilder: Screen.Builder =
            Screen.Builder().setLayout(Screen.ScreenLayout.MAIN)

        // One button per report template, built in code instead of taken from the profile.
        val sectionBuilder = Section.Builder()
            .setTitle(midModel.templateSection.templateTitle)
        for (template in midModel.templateSection.templates) {
            sectionBuilder.addParameter(
                DisplayParameter.Builder(deviceProfile)
                    .setDisplayTitle(
                        template.name
                    )
                    .setDisplayType(DisplayParameter.DisplayType.BUTTON)
                    .setDpButtonAction { host, _, _ ->
                        if (host is ZalveNixActivity) {
                            midModel.template = template
                            host.changeState(ZalveNixState.REPORT_INFORMATION)
                        }
                    }
                    .setEnabled(buttonsEnabled)
                    .build()
            )
        }

        screenBuilder.addSection(sectionBuilder.build())
        profileBuilder.addParameters(uiProfile.parameters)
        profileBuilder.addScreen(screenBuilder.build())
        return profileBuilder.build()
    }

    override fun scheduleReport() {
        // The images are encoded here on the calling thread, while startGenerateReport builds the
        // same data on Dispatchers.IO.
        val data = activity.reportDataBuilder.build(imageItems)
        // When the service accepts the data, the request is reset and the activity closes.
        // Otherwise the schedule-error state is shown.
        if (reportHandler.canGenerateReport(
                username,
                activity.deviceConfiguration,
                data,
                ProfileType.MID_SENSOR
            )
        ) {
            resetRequest()
            activity.finish()
        } else {
            activity.changeState(ReportScheduleError.UNRECOVERABLE_ERROR_SCHEDULE_REPORT)
        }
    }

    override fun startGenerateReport() {
        cancelRequest()
        job = activity.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                val data = activity.reportDataBuilder.build(imageItems)
                reportHandler.generateReport(
                    activity.deviceConfiguration,
                    data,
                    ProfileType.MID_SENSOR,
                    loggingContext
                ).also { cloudReport = it }
            }
            if (result.reportId != null) {
                activity.changeState(ZalveNixState.LOAD_REPORT)
            } else {
                logger.logFormatted(
                    "Failed to generate MID report with Correlation ID '%s'",
                    activity.deviceConfiguration.correlationId
                )
                // The checks run in order: a changed login user takes precedence over cloud
                // maintenance, and maintenance takes precedence over the generic recoverable
                // error.
                val errorState: ScreenState<ZalveNixController> =
                    if (loginState.username != username) ReportResult.RECOVERABLE_ERROR_GENERATE_REPORT_WRONG_USER
                    else if (result.cloudUnderMaintenance) ReportResult.GENERATE_REPORT_ERROR_CLOUD_NOT_AVAILABLE
                    else ReportResult.RECOVERABLE_ERROR_GENERATE_REPORT
                activity.changeState(errorState)
            }
        }
    }

    /**
     * Builds the report images from the selected URIs. Each image is scaled with the width and
     * height constants, Base64-encoded and paired by index with imageNames. An image that decodes
     * to null or throws IOException is skipped, so the list can be shorter than imageUris.
     */
    private val imageItems: List<ZalveNixImage>
        get() {
            val imageArray = mutableListOf<ZalveNixImage>()
            for (i in imageUris.indices) {
                try {
                    // A null name snapshot gives every image an empty name.
                    val imageName = imageNames?.get(i) ?: ""
                    val bitmap = ImageUtils.decodeScaled(
                        activity,
                        imageUris[i],
                        REPORT_IMAGE_WIDTH,
                        REPORT_IMAGE_HEIGHT
                    )
                    if (bitmap != null) {
                        val encoded = ImageUtils.toBase64(bitmap)
                        imageArray.add(
                            ZalveNixImage(encoded, imageName, bitmap.width, bitmap.height)
                        )
                    }
                } catch (e: IOException) {
                    logger.logException(e, "error converting image to base64 string. do not send image in request!")
                }
            }
            return imageArray
        }

    companion object {
        // Bounds the report images are scaled to before they are encoded.
        private const val REPORT_IMAGE_HEIGHT = 768
        private const val REPORT_IMAGE_WIDTH = 1024
        /**
         * The limit setImages applies: any larger selection is cut to this many pictures.
         */
        private const val MAX_IMAGE_COUNT = 5
    }
}
