/*
 * Builds a MID report through ZalveNixActivity for a device registered on the server, attaches a
 * picture saved in the cache directory, and expects the report to be shown as a PDF. The test
 * steps through choosing a template, the report information, picking a picture and the picture
 * overview. It uses the shadow's queue of started activities both to answer the picture picker and
 * to find the viewer intent. Finally it checks that the generate request carried installation
 * images.
 */
package ch.evvarix.nfcapp.ui.activities.mid

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import app.zalvenix.impl.ZalveNixState
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.VavapAssistantApplication
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.ui.activities.mid.report.ZalveNixActivity
import ch.evvarix.nfcapp.ui.activities.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import ch.evvarix.nfcapp.ui.activities.waitFor
import ch.evvarix.nfcapp.ui.activities.readDevice
import ch.evvarix.nfcapp.cloud.CloudStandInTest
import ch.evvarix.nfcapp.cloud.signedInParts
import ch.evvarix.nfcapp.cloud.networkAvailable
import ch.evvarix.nfcapp.ui.activities.pdfViewerInstalled

@RunWith(RobolectricTestRunner::class)
class ZalveNixActivityTest : CloudStandInTest() {
    private val app = RuntimeEnvironment.getApplication() as VavapAssistantApplication

    @Test
    fun reportWithAPictureIsGeneratedOnTheServerAndShown() {
        signedInParts()
        networkAvailable()
        pdfViewerInstalled()
        val configuration = readDevice("PROFILE_DDV_04_3E0026")
        val device = CloudDevice(configuration)
        // The device must be known to the server under the identifiers derived from the
        // configuration that was read.
        server.addDevice(device.serialNumber, device.nfcId, device.sic)
        // A small 40 by 30 JPEG written at quality 90 gives the picker a real file to hand back.
        val picture = File(app.cacheDir, "installation.jpg").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }

        val intent = Intent(app, ZalveNixActivity::class.java).putExtra("deviceConfiguration", configuration.serialize())
        val activity = Robolectric.buildActivity(ZalveNixActivity::class.java, intent).setup().get()
        // The template buttons can only be used once this state is reached.
        waitFor { activity.stateHandler.state == ZalveNixState.SELECT_TEMPLATE_BUTTONS_ENABLED }
        // the template's button
        shadowOf(activity.findViewById<View>(R.id.configuration_sections).findViewById<View>(R.id.parameter_box)).checkedPerformClick()
        assertEquals(ZalveNixState.REPORT_INFORMATION, activity.stateHandler.state)
        activity.tap(R.id.button_forward)
        // the select picture button, and the picker handing back one picture
        activity.tap(R.id.button_back)
        // Takes the picker request that the back button started. receiveResult then answers it
        // with the file's URI, as if the user had chosen one picture.
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // The returned picture leads straight to the overview.
        assertEquals(ZalveNixState.PICTURE_OVERVIEW, activity.stateHandler.state)
        activity.tap(R.id.button_forward)
        activity.tap(R.id.button_forward)

        // Set inside the polling lambda, because waitFor returns no value.
        var shown: Intent? = null
        // On each pass this drains every started intent and keeps the first ACTION_VIEW one,
        // discarding the others. On a timeout, the error lists the state and the requests the
        // server saw.
        try { waitFor { generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }?.also { shown = it } != null } } catch (e: IllegalStateException) { throw AssertionError("state " + activity.stateHandler.state + " requests " + server.requests().map { it.method + " " + it.path }) }
        assertEquals("application/pdf", shown!!.type)
        // single fails unless exactly one request was made under the MID report path.
        val generate = server.requests().single { it.path.startsWith("/report/v1/reports/MID/sensor/") }
        // Only checks that the field name appears in the request body.
        assertTrue(generate.body.contains("installationImages"))
    }
}
