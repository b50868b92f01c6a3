package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.raw.SerialNumber
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter
import standin.device.DeviceStandIn
import app.device.config.AppSettings
import app.device.config.NfcDeviceCommunicator
import app.device.session.DeviceProfileTaskFactory
import ch.evvarix.nfcapp.profile.createProfileFactory
import com.google.common.util.concurrent.MoreExecutors
import configuration.DeviceConfiguration2
import configuration.JavaScriptPreComputer
import logging.LogSettings
import nfc.DeviceFilter
import task.TaskCallback
import task.TaskResult
import android.content.ComponentName
import android.content.IntentFilter
import androidx.preference.Preference

/**
 * Taps a button the configuration view draws in its bottom bar (R.id.button_forward, the continue
 * button, or R.id.button_back) as a user does: it must be shown and enabled.
 */
fun Activity.tap(buttonId: Int) {
    check(shadowOf(findViewById<View>(R.id.bottomBar).findViewById<View>(buttonId)).checkedPerformClick()) { "nothing happened" }
}

/** The row of the configuration view whose label reads [label]. */
fun Activity.row(label: String): View {
    fun rows(view: View): List<View> = if (view.id == R.id.parameter_box) listOf(view)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { rows(group.getChildAt(it)) } } ?: emptyList()
    return rows(findViewById(R.id.configuration_sections)).single { it.findViewById<TextView>(R.id.label).text.toString() == label }
}

/** Taps the row of the configuration view whose label reads [label] (a BUTTON parameter, or one that supports trending) as a user does. */
fun Activity.tapRow(label: String) {
    check(shadowOf(row(label)).checkedPerformClick()) { "nothing happened" }
}

/** Types [text] into the shown editor of the row labelled [label] and confirms it (the keyboard's Done), as a user does. */
fun Activity.type(label: String, text: String) {
    row(label).findViewById<EditText>(R.id.editorView).apply {
        check(isShown) { "no editor shown" }
        setText(text)
        onEditorAction(EditorInfo.IME_ACTION_DONE)
    }
}

/** Taps the preference "ch.evvarix.nfcapp.[key]" of the settings screen as a user does. */
fun SettingsActivity.tick(key: String) =
    settingsFragment.preferenceScreen.findPreference<Preference>("ch.evvarix.nfcapp.$key")!!.performClick()

/** Runs the main looper until [condition] holds (background work posts back to it), or fails after 30 s. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!condition()) {
        shadowOf(Looper.getMainLooper()).idle()
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** The device stand-in of the built-in profile [profile] (profiles/[profile].xml of the app's assets), powered. */
fun deviceStandIn(profile: String, serialNumber: SerialNumber = SerialNumber(1, 23, 45, 1, 234, 0, 5, 6)): DeviceStandIn =
    RuntimeEnvironment.getApplication().assets.open("profiles/$profile.xml").use { DeviceStandIn.fromProfileXml(it, serialNumber, true) }

/** The next intent [activity] started that [accept]s (others it started, such as a list reloading itself, are passed over). */
fun started(activity: Activity, accept: (Intent) -> Boolean): Intent {
    var found: Intent? = null
    waitFor { generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull(accept)?.also { found = it } != null }
    return found!!
}

/** The next intent [activity] started for the screen [className] (others it started are passed over). */
fun started(activity: Activity, className: String): Intent = started(activity) { it.component?.className == className }

/** Holds [device] to the phone while [screen] is in front: a phone pauses the screen, hands it the tag (onNewIntent) and resumes it. */
fun hold(screen: ActivityController<out Activity>, device: DeviceStandIn) {
    screen.pause().newIntent(device.createTagIntent()).resume()
}

/** Holds [device] to the scan screen [scan], which then shows the held tag, and taps the screen's button that reads it. */
fun scanHeld(scan: ActivityController<out Activity>, device: DeviceStandIn) {
    hold(scan, device)
    check(shadowOf(scan.get().findViewById<View>(R.id.image_button_view)).checkedPerformClick()) { "nothing happened" }
}

/** [screen] finished itself: the phone closes it (pause, stop, destroy), so it takes no further held tags. */
fun closeFinished(screen: ActivityController<out Activity>) {
    check(screen.get().isFinishing) { "the screen is still open" }
    screen.pause().stop().destroy()
}

/** The configuration screen the scan screen opens when [device] is held to the phone (a phone with NFC, switched on). */
fun configurationScreen(device: DeviceStandIn): ConfigurationActivity {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
    ShadowNfcAdapter.setNfcHardwareExists(true)
    shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
    val scan = Robolectric.buildActivity(VavapScanActivity::class.java,
        Intent(app, VavapScanActivity::class.java).putExtra("keyNoProjectContext", true)).setup()
    scanHeld(scan, device)
    val configuration = started(scan.get(), ConfigurationActivity::class.java.name)
    closeFinished(scan)
    return Robolectric.buildActivity(ConfigurationActivity::class.java, configuration).setup().get()
}

/** The configuration the app reads from the device stand-in of [profile] held to the phone (NfcDeviceCommunicator, DeviceProfileTaskFactory). */
fun readDevice(profile: String): DeviceConfiguration2 {
    val app = RuntimeEnvironment.getApplication()
    val device = deviceStandIn(profile)
    val profiles = createProfileFactory(app)
    val settings = object : AppSettings {
        override val isDebugEnabled = false
        override val isCloudUploadEnabled = false
        override val isNfcEnabled = true
        override val deviceFilter = DeviceFilter { true }
        override val logSettings = LogSettings(false, false)
    }
    val devComm = NfcDeviceCommunicator(settings, profiles)
    check(devComm.handleNfcIntent(device.createTagIntent()))
    val direct = MoreExecutors.directExecutor()
    val command = DeviceProfileTaskFactory.newInstance(profiles, devComm, JavaScriptPreComputer(), MoreExecutors.newDirectExecutorService(), direct, direct)
    val results = mutableListOf<TaskResult<DeviceConfiguration2>>()
    command.execute(object : TaskCallback<DeviceConfiguration2> {
        override fun onComplete(result: TaskResult<DeviceConfiguration2>) {
            results += result
        }
    })
    return results.single().value
}

/** The phone has a PDF viewer: an activity that answers ACTION_VIEW of application/pdf content. */
fun pdfViewerInstalled() {
    val app = RuntimeEnvironment.getApplication()
    val viewer = ComponentName("com.example.viewer", "com.example.viewer.PdfActivity")
    shadowOf(app.packageManager).addActivityIfNotPresent(viewer)
    shadowOf(app.packageManager).addIntentFilterForActivity(viewer,
        IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("application/pdf"); addDataScheme("content") })
}
