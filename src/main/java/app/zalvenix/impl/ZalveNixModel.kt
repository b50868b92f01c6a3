package app.zalvenix.impl

import app.mid.MidModel
import app.mid.ZalveNixImage
import ch.evvarix.nfcapp.cloud.ReportTemplateData
import ch.evvarix.nfcapp.model.ui.ZalveNixConfiguration
import ch.evvarix.nfcapp.model.ui.ZalveNixContentDefinition
import ch.evvarix.nfcapp.model.ui.ZalveNixTemplate
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi
import ch.evvarix.nfcapp.ui.activities.mid.report.ZalveNixActivity
import session.DeviceSession

/** The template chosen for the report. */
internal var MidModel.template: ZalveNixTemplate?
    get() = selectedTemplate
    set(value) {
        selectedTemplate = value
    }

/** The sections the chosen template shows: its content definition. */
internal val MidModel.sections: ZalveNixContentDefinition
    get() = findContentDefinition()

/** The templates to choose from, with their title. */
internal val MidModel.templateSection: ZalveNixConfiguration
    get() = reportConfiguration

/** Builds the report's data from the screen's values and the pictures. */
internal val ZalveNixActivity.reportDataBuilder: ReportDataBuilder
    get() = ReportDataBuilder(midModel)

internal class ReportDataBuilder(private val midModel: MidModel) {
    fun build(images: List<ZalveNixImage>): ReportTemplateData = midModel.buildReportData(images)
}

/** The session holding the device's values shown on the screen. */
internal val ConfigurationUi.session: DeviceSession
    get() = propertyFilter
