/*
 * Displays the tail of a log file from a user-chosen storage folder in a WebView and lets the user
 * share logs or profile files. The log type arrives as an intent extra in onCreate or onNewIntent.
 * loadLogFile then finds a matching file through SafTools, and readLogAsHtml turns its last bytes
 * into escaped, highlighted HTML. The share actions copy or zip files into the cache directory and
 * hand them to ShareUtils, and onDestroy deletes those cache files again. Companion helpers start
 * the screen, some only when a preference allows it.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.ergon.android.util.LogType
import ch.ergon.android.util.ShareUtils
import ch.ergon.android.util.logback.LogPathPropertyDefiner
import ch.ergon.android.util.Logger2.LogTag
import ch.ergon.android.util.saf.SafTools
import dagger.android.AndroidInjection
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject

class ShowLogActivity : BaseActivity() {
    /**
     * Injected by AndroidInjection.inject in onCreate, so it must not be touched before that call.
     */
    @Inject
    lateinit var safTools: SafTools

    private lateinit var webView: WebView

    /**
     * Names of single log copies placed in cacheDir by shareCurrentLog, remembered so onDestroy
     * can delete them.
     */
    private val sharedFileNames = mutableListOf<String>()

    /**
     * Set by loadLogFile, relative to the log path, and read by shareCurrentLog. It stays null
     * when no matching file was found.
     */
    private var currentLogFileName: String? = null
    /**
     * Replaced from the intent before the menu and header use it. PROFILE_ERROR changes the title
     * and shows the share-all-profiles item.
     */
    private var logFileType: LogType = LogType.ERROR

    override fun onCreate(savedInstanceState: Bundle?) {
        // Dagger Android injection has to happen before super.onCreate so the injected fields
        // exist for anything the base class does during creation.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_log)
        setToolbarVisibility(View.VISIBLE)
        tintOverflowIcon()
        webView = findViewById(R.id.log_view)
        webView.settings.defaultFontSize = 14
        webView.settings.defaultFixedFontSize = 14
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        val logFileTypeExtra = intent.getStringExtra(LOG_FILE_TYPE)
        // The screen cannot pick a file without a type, so it closes at once.
        if (logFileTypeExtra == null) {
            finish()
            return
        }
        // After each page load, waits briefly and then scrolls to the end, so the newest log lines
        // are in view.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                lifecycleScope.launch {
                    delay(20)
                    webView.pageDown(true)
                }
            }
        }


        // valueOf throws if the extra is not the exact name of a LogType constant;
        // startLogActivity always sends type.name.
        logFileType = LogType.valueOf(logFileTypeExtra)
        findViewById<TextView>(R.id.text_header_1).text = getText(
            if (logFileType == LogType.PROFILE_ERROR) R.string.screen_title_profile_error_log_file else R.string.screen_title_error_log_file
        )
        // Finishes when no matching file exists or reading it failed, because the screen would
        // otherwise be empty.
        if (!loadLogFile()) {
            finish()
        }
    }

    private fun handleBackClick(it: View?) {
        onBackPressed()
    }

    fun setToolbarVisibility(visibility: Int) {
        findViewById<View>(R.id.back_button).setOnClickListener {
            handleBackClick(it)
        }
        findViewById<View>(R.id.app_bar).visibility = visibility
    }


    private fun tintOverflowIcon() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        // mutate() gives this toolbar its own drawable state, so the color filter does not tint
        // other users of the same icon resource.
        toolbar.overflowIcon?.let { icon ->
            val drawable = icon.mutate()
            drawable.setColorFilter(
                ContextCompat.getColor(applicationContext, R.color.menu_primary),
                PorterDuff.Mode.SRC_IN
            )
            toolbar.overflowIcon = drawable
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.showlog_actions_menu, menu)
        val shareLog = menu.findItem(R.id.action_share_log)
        shareLog.isVisible = true
        val shareAllLogs = menu.findItem(R.id.action_share_all_logs)
        shareAllLogs.isVisible = true
        val shareAllProfiles = menu.findItem(R.id.action_share_all_profiles)
        // Profile sharing is offered only on the profile error screen. The two other share items
        // are always shown.
        shareAllProfiles.isVisible = logFileType == LogType.PROFILE_ERROR
        return true
    }

    override fun onDestroy() {
        // Removes only the cache files this screen creates: single-log copies tracked in
        // sharedFileNames and the two fixed zip names.
        cacheDir.listFiles()
            ?.filter { sharedFileNames.contains(it.name) || it.name == EXTERNAL_PROFILES_ZIP_FILENAME || it.name == LOG_FILES_ZIP_FILENAME }
            ?.forEach { it.delete() }
        super.onDestroy()
    }

    /**
     * Reached when an existing instance is brought to the front; the view is reloaded so it shows
     * the current file content of the requested log type.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        logFileType = LogType.valueOf(intent.getStringExtra(LOG_FILE_TYPE)!!)
        findViewById<TextView>(R.id.text_header_1).text = getText(
            if (logFileType == LogType.PROFILE_ERROR) R.string.screen_title_profile_error_log_file else R.string.screen_title_error_log_file
        )
        // Rebuilds the menu so the profile item's visibility follows the new log type.
        invalidateOptionsMenu()
        if (!loadLogFile()) {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share_log -> shareCurrentLog()
            R.id.action_share_all_logs -> shareAllLogs()
            R.id.action_share_all_profiles -> shareAllProfiles()
            else -> throw UnsupportedOperationException("Unknown action item id: " + item.itemId)
        }
        return true
    }

    private fun getAppName(): String {
        return "Zone Ease"
    }

    private fun getFilePrefix(): String {
        return "ZoneEase_"
    }

    private fun getLogPath(): String {
        // Subfolder inside the chosen storage folder where the log files are looked up.
        return LogPathPropertyDefiner().getPropertyValue()
    }

    private fun getDeviceInfo(): String {
        // Builds a comma-separated line from the app name, a fixed version string, device brand,
        // model and kernel version, ending with a platform line separator. It is passed to
        // ShareUtils.share as the share text.
        return String.format(
            "%s, %s, %s, %s, %s %n",
            getAppName(),
            "1.7.3-0-g6089c9493",
            Build.BRAND,
            Build.MODEL,
            System.getProperty("os.version")
        )
    }

    private fun readLogAsHtml(pathname: String): String {
        // The length decides how much to skip, so only the tail is read. For a 25,000-byte file,
        // 15,000 bytes are skipped and the last 10,000 are read in 100-byte chunks.
        val length = safTools.getFile(getLogFolderDocument()!!, pathname).length()
        val inputStream = safTools.openInputStream(getLogFolderUri()!!, pathname)
        val buffer = ByteArray(100)
        var byteArray = byteArrayOf()
        inputStream.use {
            val toSkip = length - 10000
            if (toSkip > 0) {
                inputStream.skip(toSkip)
            }
            var bytesRead = inputStream.read(buffer, 0, buffer.size)
            while (bytesRead != -1) {
                byteArray = ByteArrayOutputStream().apply {
                    write(byteArray)
                    write(buffer, 0, bytesRead)
                }.toByteArray()
                bytesRead = inputStream.read(buffer, 0, buffer.size)
            }
        }
        // escape markup in the log text before adding the highlighting tags
        val content = String(byteArray)
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
        // A skipped head is marked with a leading "... ". The patterns then rewrite each ERROR or
        // WARN header into a line break, the bold HH:MM:SS time and a red or orange level word.
        // The date, milliseconds, offset, bracketed part and the optional PE suffix are dropped.
        // Stack-trace and "Caused by" lines get indentation, and any remaining newline becomes a
        // <br>.
        val html = String.format(if (length > 10000) "... %s" else "%s", content)
            .replace(errorLinePattern, "<br><b>\$3 <font color=\\\"red\\\">\$9</font></b>")
            .replace(warnLinePattern, "<br><b>\$3 <font color=\\\"orange\\\">\$9</font></b>")
            .replace("\n\tat ", "<br>&nbsp;&nbsp;&nbsp;at ")
            .replace("\nCaused by: ", "<br>&nbsp;Caused by: ")
            .replace("\n\t... ", "<br>&nbsp;&nbsp;&nbsp;... ")
            .replace("\n", "<br>")

        return String.format(
            "<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<body>%s</body>" +
                    "</html>", html
        )
    }

    private fun getLogFolderUri(): Uri? {
        return prefs.directoryUri
    }

    private fun getLogFolderDocument(): DocumentFile? {
        // Null when no folder URI is stored, which makes findLatestLogFile return null.
        return getLogFolderUri()?.let { safTools.fromUri(it) }
    }

    private fun findLatestLogFile(type: LogType): String? {
        val documentFile = getLogFolderDocument() ?: return null

        return try {
            // Keeps .log files whose names contain both the file prefix and the type's
            // discriminator, and returns the first one in the order listFiles yields. A failure
            // while listing is logged and treated as no file.
            val files = safTools.listFiles(documentFile, getLogPath())
                .filter {
                    it.endsWith(".log") && it.contains(getFilePrefix()) && it.contains(type.fileDiscriminator)
                }
            if (files.isEmpty()) {
                null
            } else {
                files.first()
            }
        } catch (e: Exception) {
            logger.error(e, "failure scanning directory for external profiles")
            null
        }
    }

    private fun isShareableFile(filename: String): Boolean {
        // A plain substring test, so a name like "a.xml.bak" also counts as shareable.
        return shareableExtensions.any { filename.contains(it) }
    }

    private fun loadLogFile(): Boolean {
        return try {
            currentLogFileName = findLatestLogFile(logFileType)
            if (currentLogFileName != null) {
                // A null base URL and UTF-8 encoding load the generated HTML directly. The path
                // joins the log subfolder and the file name.
                webView.loadDataWithBaseURL(
                    null,
                    readLogAsHtml("${getLogPath()}/$currentLogFileName"),
                    "text/html",
                    "UTF-8",
                    null
                )
                // Returns true only after the content has been handed to the WebView. A null file
                // name or any exception yields false, and the caller then finishes.
                return true
            }
            false
        } catch (e: Exception) {
            logger.error(e, "Error on loading log file content")
            false
        }
    }

    private fun shareCurrentLog() {
        currentLogFileName?.let {
            try {
                // An older copy is deleted first, and the stored log is then copied into cacheDir
                // under the same name. This gives ShareUtils a real File to share.
                val tempFile = File(cacheDir, it).also { file ->
                    file.delete()
                    safTools.openInputStream(getLogFolderUri()!!, "${getLogPath()}/$it")
                        .copyTo(FileOutputStream(file))
                }
                // Recorded only after the copy succeeded, so onDestroy cleans it up.
                sharedFileNames.add(it)
                ShareUtils.share(
                    this,
                    tempFile,
                    String.format("%s log", getAppName()),
                    getDeviceInfo()
                )
            } catch (e: Exception) {
                logger.error(e, "Error on sharing current logFile")
            }
        }
    }

    private fun shareAllLogs() {
        try {
            // The stale zip from an earlier share is deleted up front, including when no logs are
            // found afterwards.
            val tempFile = File(cacheDir, LOG_FILES_ZIP_FILENAME).also { it.delete() }

            // Unlike findLatestLogFile, this ignores the log type, so every prefixed .log file in
            // the log subfolder is paired with an open stream for zipping.
            val logFiles = safTools.listFiles(getLogFolderDocument()!!, getLogPath())
                .filter { it.endsWith(".log") && it.contains(getFilePrefix()) }
                .map { it to safTools.openInputStream(getLogFolderUri()!!, "${getLogPath()}/$it") }

            if (logFiles.isEmpty()) {
                showInfoDialog("No log files available.")
                return
            }

            ShareUtils.zip(logFiles, FileOutputStream(tempFile))
            ShareUtils.share(
                this,
                tempFile,
                String.format("%s logs", getAppName()),
                getDeviceInfo()
            )
        } catch (e: Exception) {
            logger.error(e, "Error on sharing compressed logFiles")
        }
    }

    private fun shareAllProfiles() {
        try {
            val tempFile = File(cacheDir, EXTERNAL_PROFILES_ZIP_FILENAME).also { it.delete() }

            // An empty path lists the top level of the chosen folder, not the log subfolder. Only
            // names containing a shareable extension are kept.
            val profileFiles = safTools.listFiles(getLogFolderDocument()!!, "")
                .filter { isShareableFile(it) }
                .map { it to safTools.openInputStream(getLogFolderUri()!!, it) }

            if (profileFiles.isEmpty()) {
                showInfoDialog("No external profiles available.")
                return
            }

            ShareUtils.zip(profileFiles, FileOutputStream(tempFile))
            ShareUtils.share(
                this,
                tempFile,
                String.format("%s profiles", getAppName()),
                getDeviceInfo()
            )
        } catch (e: Exception) {
            logger.error(e, "Error on sharing compressed profiles")
        }
    }

    private fun showInfoDialog(message: String) {
        // Showing a dialog for a finishing or destroyed activity would fail, so in that case the
        // message is skipped.
        if (!isFinishing && !isDestroyed) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Info")
                .setMessage(message)
                .setPositiveButton("Ok", null)
            val alert = builder.create()
            alert.show()
        }
    }

    companion object {
        /**
         * The capture groups are numbered so that group 3 is the HH:MM:SS time and group 9 is the
         * level word, the two groups the replacements in readLogAsHtml keep.
         */
        private val errorLinePattern = Regex("(\\[)(\\d{4}-\\d{2}-\\d{2} )(\\d{2}:\\d{2}:\\d{2})(.\\d{3})( GMT\\+\\d\\d:\\d\\d\\] )(\\[)(.*)(\\])( ERROR)( PE)?")
        private val warnLinePattern = Regex("(\\[)(\\d{4}-\\d{2}-\\d{2} )(\\d{2}:\\d{2}:\\d{2})(.\\d{3})( GMT\\+\\d\\d:\\d\\d\\] )(\\[)(.*)(\\])( WARN)(  PE)?")
        fun startErrorLogIfEnabled(context: Context, prefs: ApplicationPreferences) {
            if (prefs.isShowLogOnErrorsEnabled) {
                startLogActivity(context, LogType.ERROR)
            }
        }

        fun startProfileErrorLogIfEnabled(context: Context, prefs: ApplicationPreferences) {
            if (prefs.isShowLogOnErrorsEnabled) {
                startLogActivity(context, LogType.PROFILE_ERROR)
            }
        }

        fun startLogActivity(context: Context, type: LogType) {
            val logIntent = Intent(context, ShowLogActivity::class.java)
            // NEW_TASK allows starting from a non-activity context. SINGLE_TOP and
            // REORDER_TO_FRONT reuse a running instance, which then receives the type through
            // onNewIntent instead of onCreate.
            logIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            logIntent.putExtra(LOG_FILE_TYPE, type.name)
            context.startActivity(logIntent)
        }

        private const val EXTERNAL_PROFILES_ZIP_FILENAME = "externalProfiles.zip"
        private const val LOG_FILES_ZIP_FILENAME = "logFiles.zip"
        private const val LOG_FILE_TYPE = "logFileType"
        private val shareableExtensions = setOf(".xml", ".yaml", ".jpg", ".png")
        /**
         * Shared by all instances and used only to report failures while loading or sharing files.
         */
        private val logger = LogTag(ShowLogActivity::class.java)
    }
}
