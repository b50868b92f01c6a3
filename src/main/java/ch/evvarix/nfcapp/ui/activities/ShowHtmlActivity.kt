/*
 * Shows HTML in a zoomable WebView, with the source chosen from the starting intent. A URL extra
 * takes precedence. Otherwise a raw resource id above zero is read as UTF-8 and loaded with the
 * optional base URL. With neither extra, or when reading the resource fails, the activity finishes
 * at once.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import ch.ergon.android.util.Logger2
import com.google.common.base.Charsets
import com.google.common.io.CharStreams
import java.io.IOException

class ShowHtmlActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val webView = WebView(this)
        webView.settings.setSupportZoom(true)
        webView.settings.setBuiltInZoomControls(true)
        // Pinch zoom stays enabled, but the on-screen zoom buttons are hidden.
        webView.settings.setDisplayZoomControls(false)
        setContentView(webView)

        val htmlFileUrl = intent.getStringExtra("htmlFileUrl")
        // A default of 0 stands for "no resource given", so the check below requires an id greater
        // than zero.
        val rawHtmlResourceId = intent.getIntExtra("rawHtmlResourceId", 0)
        val baseUrl = intent.getStringExtra("baseUrl")

        when {
            htmlFileUrl != null -> webView.loadUrl(htmlFileUrl)
            rawHtmlResourceId > 0 -> {
                try {
                    // use closes the reader even if reading throws; the MIME type and encoding are
                    // left null for the WebView to choose.
                    resources.openRawResource(rawHtmlResourceId).reader(Charsets.UTF_8).use { inputReader ->
                        webView.loadDataWithBaseURL(baseUrl, CharStreams.toString(inputReader), null, null, null)
                    }
                } catch (e: IOException) {
                    // On a read failure the error is logged and the activity closes instead of
                    // showing an empty page.
                    LOG.exception(e, "Failed to read raw resource %s", rawHtmlResourceId)
                    finish()
                }
            }
            else -> {
                finish()
            }
        }
    }

    companion object {
        private val LOG = Logger2.LogTag(ShowHtmlActivity::class.java)
    }
}
