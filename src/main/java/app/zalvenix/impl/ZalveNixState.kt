package app.zalvenix.impl

import app.ui.configuration.ScreenState
import app.zalvenix.ZalveNixController
import ch.evvarix.nfcapp.ui.activities.ActivityCapabilities

/**
 * The steps of the MID report screen: choose a template, read the report information, add
 * pictures and further information, then generate the report and load it.
 */
enum class ZalveNixState : ScreenState<ZalveNixController> {
    /** Templates shown while the permission check still runs. */
    SELECT_TEMPLATE_BUTTONS_DISABLED {
        override fun enter(controller: ZalveNixController): ActivityCapabilities {
            controller.showTemplateButtons(false)
            return this
        }
    },
    SELECT_TEMPLATE_BUTTONS_ENABLED {
        override fun enter(controller: ZalveNixController): ActivityCapabilities {
            controller.showTemplateButtons(true)
            return this
        }
    },
    REPORT_INFORMATION {
        override fun enter(controller: ZalveNixController): ActivityCapabilities {
            controller.showInformation()
            return this
        }
    },
    /** Pictures are chosen anew; choosing some leads to [PICTURE_OVERVIEW]. */
    SELECT_PICTURE {
        override fun enter(controller: ZalveNixController): ActivityCapabilities {
            controller.clearImages()
            return this
        }
    },
    PICTURE_OVERVIEW {
        override fun enter(controller: ZalveNixController): ActivityCapabilities {
            controller.setThumbnailSectionVisible(true)
            controller.loadThumbnails()
            return this
        }

        override fun exit(controller: ZalveNixController, onExit: Boolean) {
            controller.setThumbnailSectionVisible(false)
        }
    },
    ADDITIONAL_INFORMATION {
        override fun enter(controller: ZalveNixController): ActivityCapabilities {
            controller.showAdditionalInformation()
            return this
        }
    },
    GENERATE_REPORT {
        override fun enter(controller: ZalveNixController): ActivityCapabilities {
            controller.startGenerateReport()
            return this
        }

        override val isInProgress: Boolean
            get() = true
    },
    LOAD_REPORT {
        override fun enter(controller: ZalveNixController): ActivityCapabilities {
            controller.startLoadReport()
            return this
        }

        override val isInProgress: Boolean
            get() = true
    },
    /** Loading failed; it can be retried. */
    LOAD_REPORT_ERROR,
    /** Loading failed because the cloud is under maintenance. */
    LOAD_REPORT_ERROR_CLOUD_NOT_AVAILABLE,
}

/** The report screen's steps, as the report activity names them. */
typealias ReportStep = ZalveNixState
