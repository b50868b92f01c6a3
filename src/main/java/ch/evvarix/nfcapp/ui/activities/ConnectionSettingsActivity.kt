/*
 * Shows a screen where the user picks built-in NFC or one of the discovered Bluetooth converters,
 * and saves the choice in application preferences. On resume it registers itself as discovery and
 * state listener and starts discovery, or asks the settings helper to make Bluetooth ready. On
 * pause it stops discovery and disconnects all converters. Discovery results are matched against a
 * two-way map from converter to row view, which adds, refreshes and removes rows; a waiting
 * animation is shown only while no rows exist. lastConverter mirrors the saved choice, and
 * checkedItemView tracks the single checked row.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.ui.parts.ConnectionSettingsItemView
import ch.ergon.android.util.Logger2
import com.google.common.collect.HashBiMap
import com.google.common.collect.Sets
import dagger.android.AndroidInjection
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import bluetooth.BluetoothConverter
import bluetooth.BluetoothConverterManager
import bluetooth.BluetoothSettingsHelper
import bluetooth.BluetoothConverterConnectionHandler as ConnectionHandler
import bluetooth.ConnectionListener
import bluetooth.ConverterListener
import startup.ActivityStartup

class ConnectionSettingsActivity : AppCompatActivity(), ConverterListener,
    ConnectionSettingsItemView.NameChangeListener, ConnectionListener {

    companion object {
        private val LOG = Logger2.LogTag(ConnectionSettingsActivity::class.java)

        fun createIntent(context: Context): Intent {
            return Intent(context, ConnectionSettingsActivity::class.java)
        }
    }

    @Inject
    lateinit var applicationPreferences: ApplicationPreferences
    @Inject
    lateinit var connectionHandler: ConnectionHandler
    @Inject
    lateinit var bluetoothConverterManager: BluetoothConverterManager
    @Inject
    lateinit var bluetoothSettingsHelper: BluetoothSettingsHelper
    @Inject
    lateinit var handler: Handler

    /**
     * The two-way map lets a clicked row be turned back into its converter through inverse(). The
     * NFC row is never put into it, so looking it up yields null, and null means built-in NFC.
     */
    private val converterViewMap = HashBiMap.create<BluetoothConverter, ConnectionSettingsItemView>()
    private lateinit var nfcItemView: ConnectionSettingsItemView
    private lateinit var connectionEntriesViewGroup: ViewGroup
    private lateinit var converterAnimationImageView: ImageView
    /**
     * Only one row is checked at a time; setCheckedItemView unchecks this one before checking the
     * next.
     */
    private var checkedItemView: ConnectionSettingsItemView? = null
    /**
     * Null while built-in NFC is selected. Because onConvertersDiscovered always adds it to the
     * known set, the selected converter's row is never removed.
     */
    private var lastConverter: BluetoothConverter? = null
    // Suppresses disconnect updates while the selected connection is being switched.
    private val ignoreUpdates = AtomicBoolean(false)

    /**
     * This is a live view of the map's keys, not a snapshot, which is why onConvertersDiscovered
     * copies each set expression before changing the map.
     */
    private val converterKeys: Set<BluetoothConverter>
        get() = converterViewMap.keys

    /**
     * Appends a new row at the end of the group and registers it in the map. The callers pass only
     * converters that have no row yet: the empty map in onCreate, or the difference set in
     * discovery.
     */
    private fun createConverterItemView(converter: BluetoothConverter): ConnectionSettingsItemView {
        val itemView = ConnectionSettingsItemView(this, this)
        itemView.bindItem(converter)
        itemView.setOnClickListener { this.onConverterItemClicked(itemView, it) }
        connectionEntriesViewGroup.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        converterViewMap[converter] = itemView
        return itemView
    }

    private fun onConverterItemClicked(itemView: ConnectionSettingsItemView, view: View) {
        onConverterItemSelected(itemView)
    }

    private fun ensureConnectedOnResume() {
        // This action is handed to requireReady. It clears the saved converter and closes the
        // screen.
        val afterEnableAction = {
            applicationPreferences.setBluetoothConverter(null)
            finish()
        }
        if (bluetoothSettingsHelper.isReady) {
            bluetoothConverterManager.addDiscoveryListener(this)
            bluetoothConverterManager.addStateListener(this)
            bluetoothConverterManager.startDiscovery(this, true)
            updateAnimation()
        } else {
            bluetoothSettingsHelper.requireReady(this, afterEnableAction)
        }
    }

    private fun hideConverterAnimation() {
        // The drawable doubles as the visible flag, so hiding twice is harmless, and showing
        // starts the animation only once.
        if (converterAnimationImageView.drawable != null) {
            converterAnimationImageView.setImageDrawable(null)
            converterAnimationImageView.visibility = View.GONE
        }
    }

    private fun onBackButtonClicked(view: View) {
        onBackPressed()
    }

    private fun onNfcItemClicked(view: View) {
        onConverterItemSelected(nfcItemView)
    }

    /**
     * Returns early when the tapped row is already the selection. For example, tapping NFC while
     * lastConverter is null compares null with null and changes nothing. ignoreUpdates stays true
     * during the switch, so a converterDisconnected callback fired by connect or disconnect does
     * not overwrite lastConverter.
     */
    private fun onConverterItemSelected(itemView: ConnectionSettingsItemView) {
        val converter = converterViewMap.inverse()[itemView]
        ignoreUpdates.set(true)
        if (converter == lastConverter) {
            ignoreUpdates.set(false)
            return
        }

        // A converter is saved before connect is called. NFC first disconnects and only then
        // clears the saved converter.
        if (converter != null) {
            setConverterConnection(converter)
            connectionHandler.connect(this)
        } else {
            connectionHandler.disconnect()
            setConverterConnection(null)
        }
        ignoreUpdates.set(false)
        // The checked row moves only after the selection really changed.
        setCheckedItemView(itemView)
    }

    private fun removeConverterItemView(converter: BluetoothConverter) {
        // A converter with no row is ignored.
        converterViewMap.remove(converter)?.let {
            connectionEntriesViewGroup.removeView(it)
        }
    }

    private fun setCheckedItemView(checkedView: ConnectionSettingsItemView) {
        checkedItemView?.setChecked(false)
        checkedItemView = checkedView
        checkedItemView?.setChecked(true)
    }

    private fun setConverterConnection(converter: BluetoothConverter?) {
        // lastConverter gets a new instance built from name and address, while preferences receive
        // the passed object.
        lastConverter = converter?.let { BluetoothConverter(it.name, it.address) }
        applicationPreferences.setBluetoothConverter(converter)
    }

    private fun showConverterAnimation() {
        if (converterAnimationImageView.drawable == null) {
            converterAnimationImageView.setImageResource(R.drawable.converter_switch_on_animation)
            (converterAnimationImageView.drawable as AnimationDrawable).start()
            converterAnimationImageView.visibility = View.VISIBLE
        }
    }

    /**
     * In onCreate a saved converter already gets a row, so in that case the animation stays hidden
     * from the first resume.
     */
    private fun updateAnimation() {
        if (converterKeys.isEmpty()) {
            showConverterAnimation()
        } else {
            hideConverterAnimation()
        }
    }

    /**
     * The !! requires that the converter already has a row. If the converter equals the selection,
     * lastConverter and the saved preference are rebuilt from this newer instance first.
     */
    private fun refreshConverterItem(converter: BluetoothConverter) {
        if (converter == lastConverter) {
            setConverterConnection(converter)
        }
        converterViewMap[converter]!!.bindItem(converter)
    }

    /**
     * With NFC selected nothing happens. Otherwise, unless a switch is in progress, the selection
     * is replaced by a fresh copy and its row is rebound.
     */
    override fun converterDisconnected() {
        LOG.info("converterDisconnected")
        lastConverter?.let {
            if (!ignoreUpdates.get()) {
                val newConverter = BluetoothConverter(it.name, it.address)
                lastConverter = newConverter
                refreshConverterItem(newConverter)
            }
        }
    }

    override fun onConvertersDiscovered(converters: List<BluetoothConverter>) {
        LOG.debug("onConvertersDiscovered: %s", converters)

        // LinkedHashSet keeps discovery order and drops duplicates.
        val knownConverters = LinkedHashSet(converters)
        lastConverter?.let { knownConverters.add(it) }

        // Update changed converters.
        Sets.intersection(knownConverters, converterKeys).immutableCopy().forEach {
            // Example: rows {A,B}, discovered [B,C], nothing selected: B is refreshed, A is
            // removed, C is added.
            refreshConverterItem(it)
        }

        // Remove gone converters.
        Sets.difference(converterKeys, knownConverters).immutableCopy().forEach {
            removeConverterItemView(it)
        }

        // Add new converters.
        Sets.difference(knownConverters, converterKeys).immutableCopy().forEach {
            createConverterItemView(it)
        }

        // Run after the map changes, so the animation matches the final row count.
        updateAnimation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection happens before super.onCreate, so the injected fields are set before any later
        // step uses them.
        AndroidInjection.inject(this)
        ActivityStartup.install(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connection_settings)

        findViewById<View>(R.id.back_button).setOnClickListener { this.onBackButtonClicked(it) }

        nfcItemView = findViewById(R.id.nfc_item_view)
        connectionEntriesViewGroup = findViewById(R.id.connection_entries_radio_group)
        converterAnimationImageView = findViewById(R.id.converter_animation_image)

        nfcItemView.showBuiltInNfc()
        nfcItemView.setOnClickListener { onNfcItemClicked(it) }

        // The saved converter gets a row and the check right away, before any discovery result
        // arrives.
        val savedConverter = applicationPreferences.getBluetoothConverter()
        lastConverter = savedConverter
        if (savedConverter != null) {
            setCheckedItemView(createConverterItemView(savedConverter))
        } else {
            setCheckedItemView(nfcItemView)
        }

        val nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        // A null default adapter means the device has no NFC hardware, so the NFC group is hidden.
        if (nfcAdapter == null) {
            findViewById<View>(R.id.nfc_group_layout).visibility = View.GONE
        }
    }

    override fun onPause() {
        // Resuming restarts discovery and registers the listeners again.
        bluetoothConverterManager.stopDiscovery()
        bluetoothConverterManager.disconnectAll()
        hideConverterAnimation()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This runs after any permission result, granted or not, and reconnects only if a
        // converter is selected.
        lastConverter?.let { connectionHandler.connect(this) }
    }

    override fun onResume() {
        super.onResume()
        ensureConnectedOnResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The bundle is cleared after super saves to it, so nothing is restored on recreation;
        // onCreate rebuilds the screen from preferences.
        outState.clear()
    }

    override fun onNameChanged(converter: BluetoothConverter, name: String) {
        LOG.debug("User changed name of %s to %s", converter, name)

        // A converter that is not connected is not renamed; its row is rebound from the converter
        // instead.
        if (!bluetoothConverterManager.isConnected(converter)) {
            LOG.debug("Converter is not connected. Ignoring name change.")
            refreshConverterItem(converter)
            return
        }

        val progressDialog = AlertDialog.Builder(this, R.style.TransparentDialogTheme)
            .setCancelable(false)
            .setView(R.layout.indeterminate_circular_progress_bar)
            .create()
        progressDialog.show()

        // The dialog is not cancelable, so the user waits until the rename finishes. The blocking
        // rename runs on the IO dispatcher. An IOException is only logged, and the row is
        // refreshed and the dialog dismissed on the main thread either way.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    LOG.debug("Renaming $converter to $name")
                    converter.rename(name)
                } catch (e: IOException) {
                    LOG.error("Failed to change name of $converter: $e")
                }
            }
            refreshConverterItem(converter)
            progressDialog.dismiss()
        }
    }
}
