/*
 * Lets the user choose which configuration goes on to TransmitActivity: the cloud configuration as
 * it is, or the cloud configuration after OEM properties are merged in from the device
 * configuration. Both configurations arrive as intent extras and are read only when a button is
 * pressed. Each button path ends in startNextActivity, which turns the chosen configuration into a
 * Bundle and launches the transmit screen. The next screen is always told that OEM selection is
 * done, and the incoming assign-device flag is passed along.
 */
package ch.evvarix.nfcapp.ui.activities.vavap

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent
import ch.evvarix.nfcapp.model.config.ConfigurationIntents
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.ui.activities.TransmitActivity
import configuration.DeviceConfiguration2 as DeviceConfiguration
import dagger.android.AndroidInjection
import javax.inject.Inject
import app.projectsync.OemSettings
import releasecode.ReleaseCodeRegistry
import com.squareup.otto.Subscribe

class OemSelectorActivity : BaseVavapActivity() {

    @Inject lateinit var deviceProfileFactory: DeviceProfileFactory
    @Inject lateinit var releaseCodeRegistry: ReleaseCodeRegistry

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fills the @Inject fields first, so the factory and registry are set before the base
        // setup and any button click.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oem_selector)
        initViews()
    }

    @Subscribe
    override fun onEvent(networkAvailableEvent: NetworkAvailableEvent) {
        super.onEvent(networkAvailableEvent)
    }

    private fun initViews() {
        styleToolbar()

        findViewById<TextView>(R.id.header_title).setText(R.string.oem_warning_title)
        findViewById<TextView>(R.id.header_subtitle).setText(R.string.oem_warning_message)

        // The cloud button sends the cloud configuration unchanged, and the device button runs the
        // OEM merge first.
        findViewById<Button>(R.id.button_oem_cloud).setOnClickListener { loadCloudConfiguration() }
        findViewById<Button>(R.id.button_oem_device).setOnClickListener { loadDeviceConfiguration() }
    }

    private fun styleToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        val backButton = toolbar.findViewById<TextView>(R.id.back_button)

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.background_error))
        backButton.setTextColor(ContextCompat.getColor(this, R.color.evvarix_gray_medium))
    }

    private fun loadDeviceConfiguration() {
        // Both configurations are loaded from the same intent. OemSettings.copyOemProperties
        // receives both, and only cloudConfiguration is sent on afterwards.
        val cloudConfiguration: DeviceConfiguration = ConfigurationIntents.loadConfiguration(ConfigurationIntents.readExtra(intent, "keyCloudConfiguration"), this)
        val deviceConfiguration: DeviceConfiguration = ConfigurationIntents.loadConfiguration(ConfigurationIntents.readExtra(intent, "keyDeviceConfiguration"), this)
        val oemSettings = OemSettings(deviceProfileFactory, releaseCodeRegistry)
        oemSettings.copyOemProperties(deviceConfiguration, cloudConfiguration)
        startNextActivity(cloudConfiguration)
    }

    private fun loadCloudConfiguration() {
        val configuration: DeviceConfiguration = ConfigurationIntents.loadConfiguration(ConfigurationIntents.readExtra(intent, "keyCloudConfiguration"), this)
        startNextActivity(configuration)
    }

    private fun startNextActivity(configuration: DeviceConfiguration) {
        val data = configuration.toBundle()
        // The local `intent` shadows the activity's own intent, which is why the incoming flag
        // below is read through getIntent().
        val intent = TransmitActivity.createIntent()
        intent.putExtra("data", data)
        intent.putExtra("keyOmitOemSelection", true)
        // Passes on keyAssignDevice from the intent that started this screen, defaulting to false
        // when the extra is absent.
        intent.putExtra("keyAssignDevice", getIntent().getBooleanExtra("keyAssignDevice", false))
        this.startActivity(intent)
    }

    companion object
}
