package base

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import app.device.config.DeviceCommunicator
import app.device.config.DeviceConnection
import app.device.config.DeviceState
import app.device.config.DeviceStateListener
import app.device.config.DeviceStatusListener
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.ui.activities.BaseActivity
import ch.evvarix.nfcapp.ui.activities.StatusDelegate
import ch.ergon.android.util.Logger2
import javax.inject.Inject

/**
 * Base of the screens that work on a device: the configuration screen and the NFC/converter
 * screens. It gives them the status bar, the preferences, the screen environment, the error log
 * and the device link. While the screen is resumed it listens to the link ([deviceAccess]); its
 * events arrive on the main thread as [onConnected] / [onConnectionLost] (also reported as
 * [onConnectionEstablished] / [onConnectionClosed]) and [onConnectionUpdated].
 */
abstract class ProfileStore : BaseActivity(), DeviceStatusListener {

    /** The link to the device (NFC or converter). */
    @Inject
    lateinit var deviceCommunicator: DeviceCommunicator

    /** The status shown in the action bar. */
    val statusBar: StatusDelegate
        get() = actionBarHandler

    open val preferences: ApplicationPreferences
        get() = prefs

    val environment: ScreenEnvironment by lazy {
        ScreenEnvironment(this, prefs) { prefs.isBluetoothConverterSupported && prefs.getBluetoothConverter() != null }
    }

    /** Same as [environment]. */
    val appSettings: ScreenEnvironment
        get() = environment

    val deviceAccess = DeviceAccess()

    val errorLog = ErrorLog()

    /** Same as [deviceCommunicator]. */
    val nfcController: DeviceCommunicator
        get() = deviceCommunicator

    /** Whether the device is reached through a Bluetooth converter rather than the phone's NFC. */
    fun isBluetoothAvailable(): Boolean = environment.isConverterConfigured

    /** Same as [isBluetoothAvailable]. */
    fun isConverterMode(): Boolean = isBluetoothAvailable()

    /** Same as [isBluetoothAvailable]. */
    fun isConverterDevice(): Boolean = isBluetoothAvailable()

    /** The phone's NFC adapter. */
    val nfcAdapter: android.nfc.NfcAdapter
        get() = android.nfc.NfcAdapter.getDefaultAdapter(this)

    /** Same as [isBluetoothAvailable]. */
    val isConverterActive: Boolean
        get() = isBluetoothAvailable()

    /** Same as [isBluetoothAvailable]. */
    fun usesConverter(): Boolean = isBluetoothAvailable()

    fun refreshOptionsMenu() = invalidateOptionsMenu()

    override fun onConnected(connection: DeviceConnection) = onConnectionEstablished(connection)

    override fun onConnectionLost(connection: DeviceConnection?) {
        if (connection != null) onConnectionClosed(connection)
    }

    /** A device was connected. */
    open fun onConnectionEstablished(connection: DeviceConnection) {}

    /** The connected device's state was read again. */
    open fun onConnectionUpdated(connection: DeviceConnection) {}

    /** The device connection was lost. */
    open fun onConnectionClosed(connection: DeviceConnection) {}

    override fun onResume() {
        super.onResume()
        deviceAccess.update()
        // While the screen is in front, a device held to the phone comes to it (onNewIntent).
        val reopen = Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        NfcAdapter.getDefaultAdapter(this)?.enableForegroundDispatch(
            this, PendingIntent.getActivity(this, 0, reopen, PendingIntent.FLAG_MUTABLE), null, null
        )
    }

    override fun onPause() {
        NfcAdapter.getDefaultAdapter(this)?.disableForegroundDispatch(this)
        deviceAccess.stopListening()
        super.onPause()
    }

    /** A device held to the phone: the device link takes its tag. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        deviceCommunicator.handleNfcIntent(intent)
    }

    /**
     * The screen's use of the device link: [update] starts listening to it (repeated calls do
     * nothing more), [prepareWrite] stops it before another screen takes the device over to write.
     */
    inner class DeviceAccess : DeviceStatusListener, DeviceStateListener {
        private var listening = false
        private var connection: DeviceConnection? = null

        fun update() {
            if (!listening) {
                listening = true
                deviceCommunicator.addStatusListener(this)
                deviceCommunicator.addListener(this)
            }
        }

        fun prepareWrite(@Suppress("UNUSED_PARAMETER") activity: Activity) {
            stopListening()
        }

        internal fun stopListening() {
            if (listening) {
                listening = false
                deviceCommunicator.removeStatusListener(this)
                deviceCommunicator.removeListener(this)
            }
        }

        override fun onConnected(connection: DeviceConnection) {
            this.connection = connection
            runOnUiThread { this@ProfileStore.onConnected(connection) }
        }

        override fun onConnectionLost(connection: DeviceConnection?) {
            val lost = connection ?: this.connection
            this.connection = null
            runOnUiThread { this@ProfileStore.onConnectionLost(lost) }
        }

        override fun onDeviceStateChanged(state: DeviceState) {
            val current = connection ?: return
            runOnUiThread { onConnectionUpdated(current) }
        }
    }

    /** Notes the error codes of this screen in the app's error log. */
    inner class ErrorLog {
        fun add(errorCode: String) {
            log.error("%s: %s", this@ProfileStore.javaClass.simpleName, errorCode)
        }
    }

    private companion object {
        val log = Logger2.LogTag(ProfileStore::class.java)
    }
}
