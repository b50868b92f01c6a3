/*
 * Opens ShowReportsActivity for a device that was read, with the COMMISSIONING_REPORT type, while
 * signed in to the cloud server, with a network available and a PDF viewer present. It checks that
 * the report fetched from the server is saved and handed to a viewer. The saved file must start
 * with the PDF signature, and the server must have seen the commissioning report path.
 */
package ch.evvarix.nfcapp.ui.activities.reports

import android.content.Intent
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import org.junit.Assert.assertTrue
import ch.evvarix.nfcapp.ui.activities.waitFor
import ch.evvarix.nfcapp.ui.activities.readDevice
import ch.evvarix.nfcapp.cloud.CloudStandInTest
import ch.evvarix.nfcapp.cloud.signedInParts
import ch.evvarix.nfcapp.cloud.networkAvailable
import ch.evvarix.nfcapp.ui.activities.pdfViewerInstalled

@RunWith(RobolectricTestRunner::class)
class ShowReportsActivityTest : CloudStandInTest() {
    private val app = RuntimeEnvironment.getApplication() as VavapAssistantApplication

    @Test
    fun commissioningReportIsFetchedAndHandedToAViewer() {
        signedInParts()
        networkAvailable()
        pdfViewerInstalled()

        // The report type is passed as the enum constant's name, next to the serialized
        // configuration.
        val intent = Intent(app, ShowReportsActivity::class.java)
            .putExtra("deviceConfiguration", readDevice("PROFILE_DDV_04_3E0022").serialize())
            .putExtra("report_type", AppSupportedReportType.COMMISSIONING_REPORT.name)
        val activity = Robolectric.buildActivity(ShowReportsActivity::class.java, intent).setup().get()

        var shown: Intent? = null
        // Keeps the first activity started. On a timeout, the error shows the state, whether the
        // activity is finishing, the report file and the paths that were requested.
        try { waitFor { shadowOf(activity).nextStartedActivity?.also { shown = it } != null } } catch (e: IllegalStateException) { throw AssertionError("state " + activity.stateHandler.state + " finishing " + activity.isFinishing + " file " + activity.reportFile + " requests " + server.requests().map { it.path }) }
        assertEquals(Intent.ACTION_VIEW, shown!!.action)
        assertEquals("application/pdf", shown!!.type)
        // Every PDF file begins with %PDF, so this checks that the stored file is a PDF.
        assertEquals("%PDF", String(activity.reportFile!!.readBytes(), 0, 4))
        // Uses any rather than single, so repeated fetches still pass.
        assertTrue(server.requests().any { it.path == "/report/v1/reports/commissioning" })
    }
}
