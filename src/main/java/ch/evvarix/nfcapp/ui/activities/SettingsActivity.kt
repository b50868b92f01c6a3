/*
 * Builds the settings screen: an activity hosts a preference fragment, snapshots the release codes
 * when it is created and compares them again when the user leaves. The fragment inflates the
 * settings XML and wires change and click listeners for units, logging, demo mode, the cloud
 * account, the custom password and the contact entries. It re-syncs visibility and checkbox state
 * in onResume, and again whenever the application preferences report a change. Dependencies are
 * injected into the activity and reached by the fragment through lazy delegates, so they only work
 * once the fragment is attached to a SettingsActivity whose onCreate has run. While debug mode is
 * on and a converter is stored, a Bluetooth converter session feeds connect and disconnect
 * callbacks into the version summary until the fragment pauses.
 */
package ch.evvarix.nfcapp.ui.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import androidx.preference.contains
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.LogoutHandler
import ch.evvarix.nfcapp.cloud.ReportService as ReportHandler
import ch.evvarix.nfcapp.model.ui.UnitStrings as UnitTranslationProvider
import ch.evvarix.nfcapp.persistence.CloudRequestStore
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.IntegratedProfiles
import ch.evvarix.nfcapp.profile.Unit
import ch.ergon.android.util.Logger2.LogTag as Logger
import com.google.common.base.Objects
import com.google.common.base.Preconditions
import bluetooth.BluetoothConverterManager
import converter.ConverterListener
import dagger.android.AndroidInjection
import environment.Advisor
import environment.DebugPermissionChecker
import javax.inject.Inject
import login.CustomPassword as MpLoginPassword
import model.ReleaseCode
import startup.ActivitySetup

/**
 * Holds the injected dependencies that SettingsFragment reads through its lazy properties, so
 * injection must finish before the fragment touches any of them.
 */
class SettingsActivity : AppCompatActivity() {

	@Inject lateinit var advisor: Advisor
	@Inject lateinit var applicationPreferences: ApplicationPreferences
	@Inject lateinit var bluetoothConverterManager: BluetoothConverterManager
	@Inject lateinit var clipboard: ClipboardManager
	@Inject lateinit var deviceProfileFactory: DeviceProfileFactory
	@Inject lateinit var debugPermissionChecker: DebugPermissionChecker
	/**
	 * Has the same type as applicationPreferences; the fragment reads the read-back and cloud
	 * flags through this field.
	 */
	@Inject lateinit var settingHandler: ApplicationPreferences
	@Inject lateinit var integratedProfiles: IntegratedProfiles
	@Inject lateinit var reportHandler: ReportHandler
	@Inject lateinit var cloudLogoutHandler: LogoutHandler
	@Inject lateinit var persistenceFacade: CloudRequestStore
	@Inject lateinit var cloudConnectorFactory: CloudConnectorFactory
	@Inject lateinit var unitTranslationProvider: UnitTranslationProvider
	@Inject lateinit var icpNumberProvider: IcpNumberProvider

	lateinit var settingsFragment: SettingsFragment
	/**
	 * Taken once in onCreate and compared in onBackPressed to find out whether release codes
	 * changed while this screen, or a screen opened from it, was in front.
	 */
	private lateinit var initialReleaseCodes: Iterable<ReleaseCode>
	/**
	 * Set only on the back path where release codes are unchanged; onStop cancels it so the
	 * spinner does not outlive the finished activity.
	 */
	private var progressDialog: AlertDialog? = null

	/**
	 * super is never called; finish() at the end closes the activity instead, which is why the
	 * lint warning is suppressed.
	 */
	@SuppressLint("MissingSuperCall")
	override fun onBackPressed() {
		// Demo mode without a chosen simulated profile is switched off on leaving, so demo mode
		// only survives this screen when a profile is set.
		if (applicationPreferences.isDemoMode && (applicationPreferences.demoModeProfile == null)) {
			applicationPreferences.setDemoMode(false)
		}
		val currentReleaseCodes = advisor.settings.releaseCodes
		// With changed release codes, MainActivity is started only if the "callerActivity" extra
		// holds ConfigurationActivity's class name; changed codes with any other caller just
		// finish. Unchanged codes show a non-cancelable spinner dialog before finishing.
		when {
			!Objects.equal(currentReleaseCodes, initialReleaseCodes) -> {
				val callerActivity = intent.getStringExtra("callerActivity")
				if (Objects.equal(ConfigurationActivity::class.java.name, callerActivity)) {
					startActivity(MainActivity.createIntent())
				}
			}
			else -> {
				progressDialog = AlertDialog.Builder(this, R.style.TransparentDialogTheme)
					.setCancelable(false).setView(R.layout.indeterminate_circular_progress_bar).create()
				progressDialog?.show()
			}
		}
		finish()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// Injection runs before ActivitySetup and before the fragment exists, because the
		// fragment's lazy delegates read these lateinit fields.
		AndroidInjection.inject(this)
		ActivitySetup.setUp(this)
		// null is passed instead of savedInstanceState, so no saved fragment state is restored; a
		// new SettingsFragment is always put into the content view below.
		super.onCreate(null)

		initialReleaseCodes = advisor.settings.releaseCodes

		settingsFragment = SettingsFragment()
		supportFragmentManager.beginTransaction()
			.replace(android.R.id.content, settingsFragment)
			.commit()
	}

	override fun onStop() {
		super.onStop()
		progressDialog?.cancel()
	}

	companion object {
		private val logger = Logger(SettingsActivity::class.java)
	}

	/**
	 * Shows and edits the settings; as a ConverterListener it is passed to the Bluetooth manager
	 * so connection changes reach the version summary.
	 */
	class SettingsFragment : PreferenceFragmentCompat(), ConverterListener {

		/**
		 * The cast runs on first access, so the fragment only works while hosted by a
		 * SettingsActivity.
		 */
		private val settingsActivity by lazy { activity as SettingsActivity }
		private val advisor by lazy { settingsActivity.advisor }
		private val deviceProfileFactory by lazy { settingsActivity.deviceProfileFactory }
		private val debugPermissionChecker by lazy { settingsActivity.debugPermissionChecker }
		private val settingHandler by lazy { settingsActivity.settingHandler }
		private val applicationPreferences by lazy { settingsActivity.applicationPreferences }
		private val reportHandler by lazy { settingsActivity.reportHandler }
		private val cloudConnectorFactory by lazy { settingsActivity.cloudConnectorFactory }
		private val cloudLogoutHandler by lazy { settingsActivity.cloudLogoutHandler }
		private val persistenceFacade by lazy { settingsActivity.persistenceFacade }
		private val clipboardManager by lazy { settingsActivity.clipboard }
		private val bluetoothConverterManager by lazy { settingsActivity.bluetoothConverterManager }
		private val integratedProfiles by lazy { settingsActivity.integratedProfiles }
		private val icpNumberProvider by lazy { settingsActivity.icpNumberProvider }

		/**
		 * Kept in a field so the same lambda instance is added and later removed; passing true
		 * marks the refresh as caused by a change, which lets updateDebugPreferences run debug
		 * side effects.
		 */
		private val onAppSettingChanged = { refreshPreferences(true) }

		/**
		 * The cached categories and preferences below are looked up while still on the screen, so
		 * they can be re-added after removal, when findPreference no longer finds them.
		 */
		private var debugSettingsCategory: PreferenceCategory? = null
		/**
		 * Non-null means the account category has been taken off the screen;
		 * updateAccountPreference uses this to remove it only once.
		 */
		private var accountCategory: PreferenceCategory? = null
		private var settingsCategory: PreferenceCategory? = null
		private var customPasswordPreference: Preference? = null
		private var demoModeCheckBox: CheckBoxPreference? = null
		private var demoModeProfileList: ListPreference? = null
		/**
		 * Non-null while the delete entry is removed from the cloud section;
		 * updateDeleteAccountPreference re-adds it on login and clears the field.
		 */
		private var deleteAccountPreference: Preference? = null
		/**
		 * Set when file logging is turned on without debug permission; the next
		 * updateDebugPreferences consumes it and logs pending requests if file logging ended up
		 * enabled.
		 */
		private var pendingLogPrompt = false
		/**
		 * Records whether startBleSession ran, so stopBleSession is only called after a start.
		 */
		private var bleSessionActive = false

		/**
		 * bindClickListeners runs first because it fills the cached category and preference fields
		 * that later steps and refreshes read; the listener is registered last, once the screen is
		 * fully bound.
		 */
		override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
			addPreferencesFromResource(R.xml.settings)
			// addPreferencesFromResource has just set preferenceScreen, so the assertion cannot
			// fail here.
			val screen = preferenceScreen!!
			bindClickListeners(screen)
			bindUnitPreferences(screen)
			bindVersionClick(screen)
			bindIcpNumber(screen)
			bindContactSection(screen)
			bindPendingRequests(screen)
			// A BLE session starts only when debug mode is on and a converter is stored; it is
			// stopped below only if started.
			if (advisor.isDebugModeActivated && applicationPreferences.getBluetoothConverter() != null) {
				startBleSession()
			}
			applicationPreferences.addPreferenceListener(onAppSettingChanged)
		}

		override fun onDestroy() {
			super.onDestroy()
			// Pairs with the registration in onCreatePreferences; without it, later preference
			// changes would refresh a destroyed fragment.
			applicationPreferences.removePreferenceListener(onAppSettingChanged)
		}

		/**
		 * Both callbacks rebuild the version summary, which shows the converter state while debug
		 * is enabled.
		 */
		override fun onConverterConnected() {
			updateVersionSummary()
		}

		override fun onConverterDisconnected() {
			updateVersionSummary()
		}

		/**
		 * onResume calls refreshPreferences(false), which does not start a session, so after a
		 * pause a session starts again only when updateDebugPreferences sees debug mode being
		 * switched on.
		 */
		override fun onPause() {
			super.onPause()
			if (bleSessionActive) {
				stopBleSession()
			}
		}

		/**
		 * These removals repeat on every resume; removeFromSection ignores entries already gone,
		 * and nothing here adds them back.
		 */
		override fun onResume() {
			super.onResume()

			if (!settingHandler.isReadBackEnabled) {
				removeFromSection("ch.evvarix.nfcapp.debug_enable_cloud_communication_debug_features", "ch.evvarix.nfcapp.debugsettings")
			}

			if (!settingHandler.isCloudDebugFeaturesEnabled) {
				removeFromSection("ch.evvarix.nfcapp.debug_enable_cloud_login", "ch.evvarix.nfcapp.debugsettings")
			}

			if (!settingHandler.isCloudLoggingEnabled) {
				removeFromSection("ch.evvarix.nfcapp.suppress_cloud_connection", "ch.evvarix.nfcapp.cloud")
			}

			if (icpNumberProvider.icpNumber == null) {
				removeFromSection("ch.evvarix.nfcapp.icp_number", "ch.evvarix.nfcapp.about")
			}

			// false syncs visibility and checkbox state without the start and stop side effects
			// that a real debug-mode change triggers.
			refreshPreferences(false)
			setSettingsVisible(advisor.settings.isExpertMode)
			setCheckBoxEnabled(advisor.settings.isFileLoggingEnabled, "ch.evvarix.nfcapp.enable_show_log_on_errors")
			updateAccountPreference()
			updateDeleteAccountPreference()
		}

		/**
		 * Gives each unit list its initial summary from the stored unit of its category.
		 */
		private fun bindUnitPreferences(screen: PreferenceScreen) {
			getUnitPreferences(screen).forEach { (pref, category) -> setUnitSummary(pref, category) }
		}

		/**
		 * Besides the listeners, this fills settingsCategory, customPasswordPreference, the
		 * demo-mode fields and debugSettingsCategory, which later calls depend on.
		 */
		private fun bindClickListeners(screen: PreferenceScreen) {
			// Set summary to translated unit
			getUnitPreferences(screen).keys.forEach { pref ->
				pref.setOnPreferenceChangeListener { preference, newValue ->
					preference.summary = translateUnit(Unit.valueOf(newValue as String))
					true
				}
			}

			val license = screen.findPreference<Preference>("ch.evvarix.nfcapp.license")
			license?.setOnPreferenceClickListener { preference ->
				val context = preference.context
				val intent = Intent(context, ShowHtmlActivity::class.java).apply {
					putExtra("rawHtmlResourceId", R.raw.licenses)
					putExtra("baseUrl", "file:///android_asset/")
				}
				activity?.startActivity(intent)
				true
			}

			val icpNumber = screen.findPreference<Preference>("ch.evvarix.nfcapp.icp_number")
			icpNumber?.setOnPreferenceClickListener { _ ->
				val uri = Uri.parse("https://beian.miit.gov.cn/")
				val intent = Intent(Intent.ACTION_VIEW, uri)
				activity?.startActivity(intent)
				true
			}

			val releaseCode = screen.findPreference<Preference>("ch.evvarix.nfcapp.release_codes")
			releaseCode?.setOnPreferenceClickListener { preference ->
				val context = preference.context
				val intent = Intent(context, ReleaseCodeSettingsActivity::class.java)
				activity?.startActivity(intent)
				true
			}

			val logout = screen.findPreference<Preference>("ch.evvarix.nfcapp.logout")
			// A change listener that returns false, so the preference never stores a value; the
			// logout callback alone hides the account section.
			logout?.setOnPreferenceChangeListener { _, _ ->
				cloudLogoutHandler.logout(settingsActivity) { hideAccountSection() }
				false
			}

			val fileLogging = screen.findPreference<Preference>("ch.evvarix.nfcapp.enable_file_logging")
			// When logging is switched on, pending requests are logged right away if debug
			// permission exists; otherwise logging is deferred through pendingLogPrompt and
			// permission is requested. The dependent checkbox follows the new value in both
			// directions.
			fileLogging?.setOnPreferenceChangeListener { _, newValue ->
				if (newValue == true) {
					when {
						isDebugPermitted() -> logPendingCloudRequests()
						else -> {
							pendingLogPrompt = true
							requestDebugPermission()
						}
					}
				}
				setCheckBoxEnabled(newValue as Boolean, "ch.evvarix.nfcapp.enable_show_log_on_errors")
				true
			}
			// Initial enable states follow the chain logcat logging → file logging → show log on
			// errors; a disabled checkbox is also unchecked by setCheckBoxEnabled.
			setCheckBoxEnabled(advisor.settings.isLogcatLoggingEnabled, "ch.evvarix.nfcapp.enable_file_logging")
			setCheckBoxEnabled(advisor.settings.isFileLoggingEnabled, "ch.evvarix.nfcapp.enable_show_log_on_errors")

			val enableLogCatDebugLogging = screen.findPreference<Preference>("ch.evvarix.nfcapp.enable_logcat_debug_logging")
			// Turning logcat logging off unchecks and disables both dependents; turning it on
			// re-enables only file logging, and show-log-on-errors waits for file logging.
			enableLogCatDebugLogging?.setOnPreferenceChangeListener { _, newValue ->
				val enabled = newValue as Boolean
				if (!enabled) setCheckBoxEnabled(enabled, "ch.evvarix.nfcapp.enable_show_log_on_errors")
				setCheckBoxEnabled(enabled, "ch.evvarix.nfcapp.enable_file_logging")
				true
			}

			val nfcRetries = screen.findPreference<Preference>("ch.evvarix.nfcapp.enable_nfc_retries")
			nfcRetries?.setOnPreferenceChangeListener { _, newValue ->
				setCheckBoxEnabled(newValue as Boolean, "ch.evvarix.nfcapp.nfc_continue_after_errors")
				true
			}
			setCheckBoxEnabled(advisor.settings.isNfcRetryEnabled(), "ch.evvarix.nfcapp.nfc_continue_after_errors")

			screen.findPreference<Preference>("ch.evvarix.nfcapp.enable_external_profiles")
				?.setOnPreferenceChangeListener { _, newValue ->
					if (newValue == true) requestDebugPermission()
					true
				}

			screen.findPreference<Preference>("ch.evvarix.nfcapp.show_device_values_in_configuration")
				?.setOnPreferenceChangeListener { _, _ ->
					deviceProfileFactory.reloadProfiles()
					true
				}

			screen.findPreference<Preference>("ch.evvarix.nfcapp.suppress_cloud_connection")
				?.setOnPreferenceChangeListener { preference, newValue ->
					var disconnect = newValue as Boolean
					disconnect = disconnect && cloudConnectorFactory.isLoggedIn
					when {
						disconnect -> cloudLogoutHandler.logout(settingsActivity) {
							(preference as CheckBoxPreference).isChecked = true
							hideAccountSection()
						}
					}
					!disconnect
				}

			settingsCategory = screen.findPreference<Preference>("ch.evvarix.nfcapp.settings") as? PreferenceCategory
			val mpPasswordPreference = screen.findPreference<Preference>("ch.evvarix.nfcapp.mp_login_custom_pwd")
			when {
				// The summary shows whether a custom password is currently stored.
				applicationPreferences.hasCustomPassword() -> mpPasswordPreference?.summary = getString(R.string.settings_mp_login_pwd_pwd_set_summary)
				else -> mpPasswordPreference?.summary = getString(R.string.settings_mp_login_pwd_no_pwd_summary)
			}

			mpPasswordPreference?.setOnPreferenceClickListener { preference ->
				showMpPasswordDialog(preference)
				true
			}

			val expertMode = screen.findPreference<Preference>("ch.evvarix.nfcapp.expert_mode")
			expertMode?.setOnPreferenceChangeListener { _, newValue ->
				setSettingsVisible(newValue as Boolean)
				true
			}
			// Same key as mpPasswordPreference above, cached so that setSettingsVisible can remove
			// and re-add it.
			customPasswordPreference = screen.findPreference("ch.evvarix.nfcapp.mp_login_custom_pwd")

			// The delete entry must exist in the XML; the !! throws during setup otherwise.
			screen.findPreference<Preference>("ch.evvarix.nfcapp.delete_account")!!
				.setOnPreferenceClickListener { _ ->
					showDeleteAccountDialog()
					true
				}

			demoModeCheckBox = screen.findPreference<Preference>("ch.evvarix.nfcapp.demo_mode") as? CheckBoxPreference
			demoModeProfileList = screen.findPreference<Preference>("ch.evvarix.nfcapp.demo_mode_simulated_profile") as? ListPreference
			// Runs before the entries are filled; it only sets the checked state and visibility.
			updateDemoModePreferences()
			// Profiles are sorted by display name, and both arrays get a leading "none" item, so
			// entries and entryValues stay aligned index by index; two profiles give three items,
			// where index 0 has the value "__none__".
			val profiles = integratedProfiles.demoModeProfileDescriptors.sortedBy { it.getDisplayName(settingsActivity) }
			demoModeProfileList?.apply {
				val noneEntry = arrayOf(settingsActivity.getString(R.string.settings_demo_mode_no_device))
				entries = noneEntry + profiles.map { it.getDisplayName(settingsActivity) }.toTypedArray()
			}
			demoModeProfileList?.apply {
				val noneEntry = arrayOf("__none__")
				entryValues = noneEntry + profiles.map { it.id }.toTypedArray()
			}
			demoModeProfileList?.summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
			// Cached so updateDebugPreferences can re-add the category after it has been removed
			// from the screen.
			debugSettingsCategory = preferenceScreen.findPreference<Preference>("ch.evvarix.nfcapp.debugsettings") as? PreferenceCategory
		}

		private fun setUnitSummary(preference: ListPreference, category: Unit.Category) {
			preference.summary = translateUnit(advisor.settings.getUnit(category))
		}

		/**
		 * Three buttons: Set stays disabled until the input has exactly 8 characters, Delete is
		 * enabled only when a password is stored, and Close cancels.
		 */
		private fun showMpPasswordDialog(preference: Preference) {
			var alertDialog: AlertDialog? = null
			val view: View = View.inflate(activity?.applicationContext, R.layout.dialog_set_mp_login_pwd, null)
			val pwdEdit = view.findViewById<EditText>(R.id.hexString)

			activity?.let {
				val builder = AlertDialog.Builder(it)
				builder.setView(view)

				builder.setPositiveButton(R.string.settings_mp_password_dialog_set_button) { _, _ ->
					setMpPassword(pwdEdit, preference)
				}
				builder.setNegativeButton(R.string.settings_mp_password_dialog_delete_button) { _, _ ->
					deleteMpPassword(preference)
				}
				builder.setNeutralButton(R.string.settings_mp_password_dialog_close_button) { dialog, _ ->
					dialog.cancel()
				}
				alertDialog = builder.create()
			}
			alertDialog?.show()

			// getButton returns the buttons only after show() has created them, so these lines
			// must come after show().
			alertDialog!!.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
			alertDialog!!.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled = applicationPreferences.hasCustomPassword()

			pwdEdit.addTextChangedListener(object : TextWatcher {
				override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

				override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

				override fun afterTextChanged(s: Editable?) {
					// Only the length is checked here; setMpPassword leaves all further validation
					// to the MpLoginPassword constructor.
					val isPasswordLengthOK = s != null && s.length == 8
					alertDialog!!.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = isPasswordLengthOK
				}
			})
		}

		private fun setMpPassword(pwdEdit: EditText, preference: Preference) {
			val preferences = applicationPreferences
			// Input the MpLoginPassword constructor rejects is logged; the stored password stays.
			val password: MpLoginPassword = try {
				MpLoginPassword(pwdEdit.text.toString())
			} catch (ignored: IllegalArgumentException) {
				logger.warn("Failed to convert user input to MP login password")
				return
			}
			preferences.setCustomPassword(password)
			// Asks the activity to rebuild its options menu after the password change.
			activity?.invalidateOptionsMenu()
			preference.summary = getString(R.string.settings_mp_login_pwd_pwd_set_summary)
		}

		private fun deleteMpPassword(preference: Preference) {
			// The summary switches back to the no-password text right after the stored password is
			// cleared.
			applicationPreferences.clearCustomPassword()
			preference.summary = getString(R.string.settings_mp_login_pwd_no_pwd_summary)
		}

		private fun showDeleteAccountDialog() {
			val builder = AlertDialog.Builder(requireContext())
			builder.setTitle(R.string.delete_account)
			// No current user counts as 0; the count picks the message: 0 uses the no-reports
			// text, 1 the singular one, and 3 the plural one formatted with 3.
			val numberOfPendingRequests = cloudConnectorFactory.currentUser?.let { reportHandler.getReportQuota(it) } ?: 0
			builder.setMessage(
				when (numberOfPendingRequests) {
					0 -> getString(R.string.delete_account_confirm_no_reports)
					1 -> getString(R.string.delete_account_confirm_pending_report_singular)
					else -> getString(R.string.delete_account_confirm_pending_report, numberOfPendingRequests)
				}
			)
			// Confirming starts a logout whose callback hides the account section, and opens the
			// account deletion page in a viewer straight away, without waiting for the logout.
			builder.setPositiveButton(R.string.yes) { _, _ ->
				cloudLogoutHandler.logoutThen { hideAccountSection() }
				val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://assistant.cloud.example/redirect/delete-account"))
				startActivity(intent)
			}
			builder.setNegativeButton(R.string.no, null)
			builder.show()
		}

		/**
		 * Expert mode only adds or removes the custom password entry within the settings category.
		 */
		private fun setSettingsVisible(visible: Boolean) {
			settingsCategory?.let { setPreferenceVisible(it, customPasswordPreference, visible) }
		}

		/**
		 * Adds or removes the preference in the given group; a null preference is ignored.
		 */
		private fun setPreferenceVisible(group: PreferenceGroup, preference: Preference?, show: Boolean) {
			preference?.let {
				if (show) {
					group.addPreference(preference)
				} else {
					group.removePreference(preference)
				}
			}
		}

		private fun isDebugPermitted() = debugPermissionChecker.isPermissionGranted(settingsActivity)

		private fun requestDebugPermission() {
			// Asks only when permission is missing, so callers may call it unconditionally.
			if (!isDebugPermitted()) debugPermissionChecker.requestPermission(settingsActivity)
		}

		/**
		 * Logs the current user's stored GEN_REPORT requests joined by commas; with no user,
		 * nothing is logged.
		 */
		private fun logPendingCloudRequests() {
			cloudConnectorFactory.currentUser?.let {
				val pendingCloudLogRequests = persistenceFacade.findRequests(it, CloudRequest::class.java, CloudRequest.RequestType.GEN_REPORT).joinToString(",")
				logger.info("Pending cloud requests: [$pendingCloudLogRequests]")
			}
		}

		private fun stopBleSession() {
			// The flag is cleared before the manager is stopped, so a repeated check sees the
			// session as ended.
			bleSessionActive = false
			bluetoothConverterManager.stop()
		}

		private fun startBleSession() {
			bleSessionActive = true
			// Registers this fragment as the listener for connection callbacks.
			bluetoothConverterManager.start(this, true)
		}

		/**
		 * The app version comes first, and the converter line follows on a new line only when
		 * debug is enabled. With debug off, the summary is just "name: version" with no trailing
		 * newline.
		 */
		private fun updateVersionSummary() {
			val versionText = getVersionText()
			val debugInfo = when {
				applicationPreferences.isDebugEnabled -> getConverterVersionText()
				else -> ""
			}
			val separator = if (debugInfo.isNotEmpty()) "\n" else ""
			val version = preferenceScreen.findPreference<Preference>("ch.evvarix.nfcapp.application_version")
			version?.summary = String.format("%s%s%s", versionText, separator, debugInfo)
		}

		/**
		 * The checkbox is shown only if at least one demo profile is integrated; the profile list
		 * only if that holds and demo mode is on.
		 */
		private fun updateDemoModePreferences() {
			val isDemoModeSupported = integratedProfiles.demoModeProfileDescriptors.isNotEmpty()
			demoModeCheckBox?.isChecked = applicationPreferences.isDemoMode
			settingsCategory?.let { setPreferenceVisible(it, demoModeCheckBox, isDemoModeSupported) }
			settingsCategory?.let { setPreferenceVisible(it, demoModeProfileList, isDemoModeSupported && applicationPreferences.isDemoMode) }
		}

		private fun updateAccountPreference() {
			// The pending-requests entry is always taken out of the account section first, on
			// every call.
			removeFromSection("ch.evvarix.nfcapp.number_pending_report_generation_requests", "ch.evvarix.nfcapp.account")
			// Logged out: the account category is removed once, and the cache marks it as removed.
			// Logged in: the logout title gets the user's name and the cache is cleared.
			if (!cloudConnectorFactory.isLoggedIn && this.accountCategory == null) {
				this.accountCategory = preferenceScreen.findPreference<Preference>("ch.evvarix.nfcapp.account") as? PreferenceCategory
				preferenceScreen.removePreference(this.accountCategory!!)
			} else if (cloudConnectorFactory.isLoggedIn) {
				val user = cloudConnectorFactory.currentUser!!
				val logout = preferenceScreen.findPreference<Preference>("ch.evvarix.nfcapp.logout")
				if (logout != null) {
					val logoutText = getString(R.string.logout)
					// A missing first or last name becomes an empty string in the title.
					val currentUserFirstName = user.firstName ?: ""
					val currentUserLastName = user.lastName ?: ""
					logout.title = "$logoutText ($currentUserFirstName $currentUserLastName)"
				}
				this.accountCategory = null
			}
		}

		private fun updateDeleteAccountPreference() {
			// The same pattern as the account section: the entry is cached and removed while
			// logged out, then re-added to the cloud section after login.
			if (!cloudConnectorFactory.isLoggedIn && deleteAccountPreference == null) {
				deleteAccountPreference = preferenceScreen.findPreference("ch.evvarix.nfcapp.delete_account")
				removeFromSection("ch.evvarix.nfcapp.delete_account", "ch.evvarix.nfcapp.cloud")
			} else if (cloudConnectorFactory.isLoggedIn) {
				deleteAccountPreference?.let {
					addToSection(it, "ch.evvarix.nfcapp.cloud")
					deleteAccountPreference = null
				}
			}
		}

		/**
		 * Called from logout callbacks; removes the delete entry and the account category, caching
		 * the category in accountCategory.
		 */
		private fun hideAccountSection() {
			removeFromSection("ch.evvarix.nfcapp.delete_account", "ch.evvarix.nfcapp.cloud")
			accountCategory = preferenceScreen.findPreference<Preference>("ch.evvarix.nfcapp.account") as? PreferenceCategory
			preferenceScreen.removePreference(accountCategory!!)
		}

		/**
		 * Compares the debug flag with whether the debug category is on the screen now. Side
		 * effects run only when they differ and the call comes from a preference change. Example:
		 * five version clicks set the flag while the category is absent, so with preferenceChanged
		 * true the BLE session starts if a converter is stored, profiles reload if external
		 * profiles are on, and a toast appears.
		 */
		private fun updateDebugPreferences(preferenceChanged: Boolean) {
			val isDebugModeActivated = applicationPreferences.isDebugEnabled
			var isPreferenceScreenDebugModeActivated = false
			debugSettingsCategory?.let {
				isPreferenceScreenDebugModeActivated = preferenceScreen?.contains(it) ?: false
			}
			val isChanged = isDebugModeActivated != isPreferenceScreenDebugModeActivated && preferenceChanged
			// Visibility is synced on every call, including those from onResume.
			preferenceScreen?.let { setPreferenceVisible(it, debugSettingsCategory, isDebugModeActivated) }
			if (isChanged && isDebugModeActivated) {
				if (applicationPreferences.getBluetoothConverter() != null) {
					startBleSession()
				}
				if (advisor.settings.isExternalProfilesEnabled) {
					deviceProfileFactory.reloadProfiles()
				}
				Toast.makeText(activity?.applicationContext, R.string.debug_mode_enabled, Toast.LENGTH_SHORT).show()
			}

			if (isChanged && !isDebugModeActivated) {
				if (bleSessionActive) {
					stopBleSession()
				}
				if (advisor.settings.isExternalProfilesEnabled) {
					deviceProfileFactory.reloadProfiles()
				}
			}

			// Checkboxes are reset from the current settings, since the stored values may have
			// been changed from outside these listeners.
			val isDebugModeActivatedEnablePreference = preferenceScreen.findPreference<Preference>("ch.evvarix.nfcapp.isDebugModeActivated")
			(isDebugModeActivatedEnablePreference as? CheckBoxPreference)?.isChecked = advisor.isDebugModeActivated

			val isLoggingEnabledEnablePreference = preferenceScreen.findPreference<Preference>("ch.evvarix.nfcapp.enable_file_logging")
			(isLoggingEnabledEnablePreference as? CheckBoxPreference)?.isChecked = advisor.settings.isFileLoggingEnabled

			val isExternalProfilesEnablePreference = preferenceScreen.findPreference<Preference>("ch.evvarix.nfcapp.enable_external_profiles")
			(isExternalProfilesEnablePreference as? CheckBoxPreference)?.isChecked = advisor.settings.isExternalProfilesEnabled

			val isShowLogOnErrorEnablePreference = preferenceScreen.findPreference<Preference>("ch.evvarix.nfcapp.enable_show_log_on_errors")
			(isShowLogOnErrorEnablePreference as? CheckBoxPreference)?.isChecked = advisor.settings.isShowLogOnErrorsEnabled

			// Finishes the prompt deferred by the file-logging listener.
			if (pendingLogPrompt && advisor.settings.isFileLoggingEnabled) {
				logPendingCloudRequests()
			}
			// Cleared on every call, so a deferred prompt never lasts past one refresh.
			pendingLogPrompt = false
		}

		/**
		 * Disabling also unchecks the box, while enabling leaves the checked state alone; keys
		 * that are missing or not checkboxes are ignored.
		 */
		private fun setCheckBoxEnabled(enabled: Boolean, targetOption: CharSequence) {
			val targetPreference = preferenceScreen.findPreference<Preference>(targetOption)
			(targetPreference as? CheckBoxPreference)?.apply {
				if (!enabled) {
					isChecked = false
				}
				isEnabled = enabled
			}
		}

		private fun refreshPreferences(preferenceChanged: Boolean) {
			// The debug pass runs before the version summary, which reads the same debug flag.
			updateDebugPreferences(preferenceChanged)
			updateVersionSummary()
			updateDemoModePreferences()
		}

		/**
		 * The six contact lines are joined by newlines, skipping blank ones; only lines four to
		 * six decide the click action. If all six are blank, the contact entry is removed from the
		 * about category.
		 */
		private fun bindContactSection(screen: PreferenceScreen) {
			val content = StringBuffer()
			appendContactLine(content, R.string.settings_contact_line1_anytext)
			appendContactLine(content, R.string.settings_contact_line2_anytext)
			appendContactLine(content, R.string.settings_contact_line3_anytext)

			val hasUrl = appendContactLine(content, R.string.settings_contact_line4_url)
			val hasEmail = appendContactLine(content, R.string.settings_contact_line5_email)
			val hasTel = appendContactLine(content, R.string.settings_contact_line6_tel)

			val contact = screen.findPreference<Preference>("ch.evvarix.nfcapp.contact")
			if (contact != null) {
				if ((content.toString()).isEmpty()) {
					(screen.findPreference<Preference>("ch.evvarix.nfcapp.about") as PreferenceCategory).removePreference(contact)
				} else {
					contact.summary = content
					setContactClickAction(contact, hasUrl, hasEmail, hasTel)
				}
			}
		}

		private fun appendContactLine(summary: StringBuffer, stringResourceKey: Int): Boolean {
			// Trimming drops spaces and control characters at both ends, so a resource made only
			// of whitespace counts as empty.
			val line = getString(stringResourceKey).trim { it <= ' ' }
			return when {
				line.isNotEmpty() -> {
					if (summary.isNotEmpty()) summary.append('\n')
					summary.append(line)
					true
				}
				else -> false
			}
		}

		/**
		 * Priority is URL, then e-mail, then phone; only the first valid one becomes the action,
		 * and with none of them there is no click listener.
		 */
		private fun setContactClickAction(
			contact: Preference, urlValid: Boolean, emailValid: Boolean, telValid: Boolean) {
			var intent: Intent? = null
			when {
				urlValid -> {
					var url = getString(R.string.settings_contact_line4_url)
					if (!(url.startsWith("http://") || url.startsWith("https://"))) {
						url = "http://$url"
					}
					intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
				}
				emailValid -> {
					val email = arrayOf(getString(R.string.settings_contact_line5_email))
					val subject = getString(R.string.app_name)
					val body = advisor.getVersion("Version ")
					intent = Intent(Intent.ACTION_SEND).apply {
						type = "plain/text"
						putExtra(Intent.EXTRA_EMAIL, email)
						// The subject is the app name with the version in parentheses.
						putExtra(Intent.EXTRA_SUBJECT, String.format("%s (%s)", subject, body))
					}
				}
				telValid -> {
					val tel = getString(R.string.settings_contact_line6_tel)
					// Everything except digits, '+' and '|' is removed, so "+1 (2) 3-4" becomes
					// "+1234".
					val telRawNumber = tel.replace("[^0-9|\\+]".toRegex(), "")
					intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$telRawNumber"))
				}
			}
			if (intent != null) {
				val contactIntent = intent
				contact.setOnPreferenceClickListener { _ ->
					activity?.startActivity(contactIntent)
					true
				}
			}
		}

		/* Activates debug mode after five clicks on the version entry, unless it is already activated.
			* The click counter is reset after every fifth click.
			*/
		private fun bindVersionClick(screen: PreferenceScreen) {
			screen.findPreference<Preference>("ch.evvarix.nfcapp.application_version")
				?.setOnPreferenceClickListener(
					object : Preference.OnPreferenceClickListener {
						private var clickCount = 0
						override fun onPreferenceClick(preference: Preference): Boolean {
							++clickCount
							if (clickCount == 5) {
								clickCount = 0
								if (!advisor.isDebugModeActivated) {
									applicationPreferences.setDebugModeActivated(true)
								}
							}
							return true
						}
					}
				)
		}

		/**
		 * Shows the number from icpNumberProvider; onResume removes the entry when that number is
		 * null.
		 */
		private fun bindIcpNumber(screen: PreferenceScreen) {
			val icpNumber = screen.findPreference<Preference>("ch.evvarix.nfcapp.icp_number")
			icpNumber?.summary = icpNumberProvider.icpNumber
		}

		/**
		 * The summary is refreshed on binding and on every click. In debug mode a click also
		 * copies the non-empty text from reportHandler.getVersion() to the clipboard, labelled
		 * with the outbox_correlation_ids string.
		 */
		private fun bindPendingRequests(screen: PreferenceScreen) {
			val pendingRequestsPref = screen.findPreference<Preference>("ch.evvarix.nfcapp.number_pending_report_generation_requests")
			pendingRequestsPref?.apply {
				updatePendingRequestsSummary(this)
				setOnPreferenceClickListener { preference ->
					updatePendingRequestsSummary(preference)
					if (applicationPreferences.isDebugEnabled) {
						val correlationIds: CharSequence = reportHandler.getVersion()
						if (correlationIds.isNotEmpty()) {
							val copyText = this.context.getString(R.string.outbox_correlation_ids)
							val copyClip = ClipData.newPlainText(copyText, correlationIds)
							clipboardManager.setPrimaryClip(copyClip)

							Toast.makeText(activity?.applicationContext, R.string.correlation_ids_copied, Toast.LENGTH_SHORT).show()
						}
					}
					true
				}
			}
		}

		private fun updatePendingRequestsSummary(preference: Preference) {
			// No user counts as 0; exactly 1 uses the singular title, and every other count, 0
			// included, is formatted into the plural title.
			val pendingRequests = cloudConnectorFactory.currentUser?.let { reportHandler.getReportQuota(it) } ?: 0
			preference.title = when {
				pendingRequests == 1 -> getString(R.string.settings_number_pending_report_generation_request)
				else -> String.format(getString(R.string.settings_number_pending_report_generation_requests), pendingRequests)
			}
			preference.summary = reportHandler.getName()
		}

		/**
		 * Nothing happens when the section key is missing or is not a category.
		 */
		private fun addToSection(preference: Preference, sectionKey: String) {
			(preferenceScreen.findPreference<Preference>(sectionKey) as? PreferenceCategory)?.addPreference(preference)
		}

		/**
		 * Only searches inside the named section; a missing section or entry is a no-op, which
		 * keeps repeated calls harmless.
		 */
		private fun removeFromSection(preferenceKey: String, sectionKey: String) {
			val section = preferenceScreen.findPreference<Preference>(sectionKey) as? PreferenceCategory
			if (section != null) {
				val preference = section.findPreference<Preference>(preferenceKey)
				if (preference != null) {
					section.removePreference(preference)
				}
			}
		}

		/**
		 * When connected with a peripheral, it reports the firmware, BLE app and stack versions,
		 * with nulls shown as empty. When connected without a peripheral, it logs an error and
		 * falls through to the not-connected text.
		 */
		private fun getConverterVersionText(): String {
			val bleBaseUnit = bluetoothConverterManager.peripheral
			when {
				bluetoothConverterManager.isConnected && bleBaseUnit != null -> {
					val fwVersion = bleBaseUnit.metadata.fwVersion ?: ""
					val bleApplicationVersion = bleBaseUnit.metadata.bleAppVersion ?: ""
					val bleStackVersion = bleBaseUnit.metadata.bleStackVersion ?: ""
					return String.format("%s: v%s/%s/%s", "ZIP-BT-NFC", fwVersion, bleApplicationVersion, bleStackVersion)
				}
				bluetoothConverterManager.isConnected && bleBaseUnit == null -> {
					logger.error("Connected to bluetooth converter, but target BLE peripheral is null.")
				}
			}
			return String.format("%s: %s", "ZIP-BT-NFC", getString(R.string.settings_converter_not_connected))
		}

		private fun getVersionText(): String {
			return String.format("%s: %s", advisor.applicationName, advisor.getVersion(""))
		}

		// Maps every list preference of the units section to the unit category named by its key
		fun getUnitPreferences(screen: PreferenceScreen): Map<ListPreference, Unit.Category> {
			// Children are read from last to first, and each must be a ListPreference whose key
			// names a Unit.Category; a wrong key becomes an IllegalStateException.
			val categories = HashMap<ListPreference, Unit.Category>()
			val category = screen.findPreference<Preference>("ch.evvarix.nfcapp.units") as PreferenceCategory
			Preconditions.checkNotNull<PreferenceCategory>(category, "missing unit section in preferences")
			for (index in category.preferenceCount - 1 downTo 0) {
				val pref = category.getPreference(index) as ListPreference
				val unit = pref.key
				Preconditions.checkNotNull(unit, "missing key in unit preference $index")
				val unitCategory = try {
					Unit.Category.valueOf(unit!!)
				} catch (e: IllegalArgumentException) {
					throw IllegalStateException(String.format("illegal key '%s' in unit preference", unit))
				}
				categories[pref] = unitCategory
			}
			return categories
		}

		/**
		 * Both the unit summaries and the change listener get their text from this one translation
		 * method.
		 */
		private fun translateUnit(unit: Unit): String = settingsActivity.unitTranslationProvider.getUnitText(unit)

		companion object
	}
}
