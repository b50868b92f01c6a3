/*
 * Serves as the launch activity: it keeps the splash screen up while device profiles refresh on an
 * IO thread, then either asks the user to accept the licence or goes straight on to ScanActivity.
 * Acceptance is stored as a boolean preference, so the dialog appears until the user agrees once.
 * The resumed flag lets the coroutine started in onResume act only while the activity is still in
 * the foreground.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.ergon.android.util.Logger2
import com.google.common.base.Charsets
import com.google.common.io.CharStreams
import dagger.android.AndroidInjection
import java.io.IOException
import java.io.InputStreamReader
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class StartUpActivity : AppCompatActivity() {

    companion object {
        private val LOG = Logger2.LogTag(StartUpActivity::class.java)
    }

    @Inject
    lateinit var deviceProfileFactory: DeviceProfileFactory

    @Inject
    lateinit var applicationPrefs: ApplicationPreferences

    /**
     * Set to true at the end of onResume and to false in onPause; checked after the profile
     * refresh finishes.
     */
    private var resumed = false
    var splashScreen: SplashScreen? = null
        private set

    private fun isLicenseNotConfirmed(): Boolean {
        return !applicationPrefs.getBooleanPreference("ch.evvarix.nfcapp.end_use_licence_agreement_confirmed")
    }

    /**
     * Constant true, so the splash screen stays until the coroutine in onResume replaces the
     * condition with false.
     */
    private fun shouldKeepSplashScreen(): Boolean {
        return true
    }

    private fun showLicenseDialog() {

        val layout = RelativeLayout(this)
        val view = WebView(this)
        layout.setPadding(0, 10, 0, 0)
        layout.addView(view)
        view.isHorizontalScrollBarEnabled = false

        try {
            // use closes the reader even when reading fails; the asset base URL lets relative
            // links in the HTML resolve against the app's assets.
            InputStreamReader(resources.openRawResource(R.raw.licenses), Charsets.UTF_8).use { reader ->
                view.loadDataWithBaseURL("file:///android_asset/", CharStreams.toString(reader), null, null, null)
            }
        } catch (e: IOException) {
            // On failure the dialog is still shown, with an empty WebView.
            LOG.debug(e, "Failed to read raw resource licenses.html")
        }

        // Not cancelable, so the user must pick a button or press Back, which the key listener
        // handles.
        AlertDialog.Builder(this, R.style.EvvarixDialogStyle)
            .setCancelable(false)
            .setView(layout)
            .setOnKeyListener { dialog, keyCode, event -> onLicenseKeyDown(dialog, keyCode, event) }
            .setPositiveButton(getString(R.string.end_user_Licence_agreement_agree_button_text)
            ) { dialog, which -> onLicenseAgreed(dialog, which) }
            .setNegativeButton(getString(R.string.end_user_Licence_agreement_disagree_button_text)
            ) { dialog, which -> onLicenseDisagreed(dialog, which) }
            .create().show()
    }

    private fun onLicenseKeyDown(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss()
            finish()
        }
        // Returning true consumes every key event, not only Back.
        return true
    }

    private fun onLicenseAgreed(dialog: DialogInterface, which: Int) {
        applicationPrefs.setBooleanPreference("ch.evvarix.nfcapp.end_use_licence_agreement_confirmed", true)

        openMainScreen()
    }

    private fun onLicenseDisagreed(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        finish()
    }

    protected open fun openMainScreen() {
        // Finishing removes this activity from the back stack, so Back from ScanActivity does not
        // return here.
        startActivity(ScanActivity.createIntent())
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection and installSplashScreen run before super.onCreate, as dagger-android and the
        // splash screen library require.
        AndroidInjection.inject(this)
        splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        with(splashScreen) {
            this?.setKeepOnScreenCondition {
                shouldKeepSplashScreen()
            }
        }

        setContentView(R.layout.activity_start_up)
    }

    override fun onPause() {
        resumed = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            // refresh the device profiles off the main thread
            withContext(Dispatchers.IO) {
                deviceProfileFactory.refresh()
            }
            // If onPause ran while the refresh was running, resumed is false and nothing is shown;
            // the next onResume starts the refresh again.
            if (isLicenseNotConfirmed()) {
                if (resumed) {
                    showLicenseDialog()
                }
            } else {
                if (resumed) {
                    openMainScreen()
                }
            }
            // The splash screen is released in every case, including when the activity was paused
            // during the refresh.
            with(splashScreen) {
                this?.setKeepOnScreenCondition {
                    false
                }
            }
        }
        // The coroutine's checks run only after the refresh suspends it, so by then this flag is
        // true unless onPause came in between.
        resumed = true
    }
}
