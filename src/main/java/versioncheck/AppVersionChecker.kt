/*
 * Asks the cloud whether this app version is still supported and answers with dialogs. Each call
 * to showIfNeeded or showResult creates an AppVersionCheckTask. The task runs the request on the
 * IO dispatcher inside the activity's lifecycle scope, then handles the status back in that scope.
 * The checker keeps state across tasks: supportChecked, deprecationShown and the last shown
 * dialog. Any activity passed in must also be a LifecycleOwner.
 */
package versioncheck

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.text.SpannableString
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.CloudReportService
import ch.evvarix.nfcapp.cloud.versionchecker.AppVersionSupportStatus
import ch.evvarix.nfcapp.cloud.versionchecker.VersionCheckCallParameters
import ch.ergon.android.util.Logger2 as Logger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import versionconfig.VersionCheckDialogConfig
import versionconfig.VersionCheckerConfig

class AppVersionChecker @JvmOverloads constructor(
    private val cloudRequestExecutor: CloudReportService,
    private val versionCheckerConfig: VersionCheckerConfig,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    /**
     * Set only when a forced check finds the version supported; after that, showIfNeeded sends no
     * more requests.
     */
    private var supportChecked = false
    /**
     * Limits the deprecation warning to one showing per checker, unless a check is forced.
     */
    private var deprecationShown = false
    /**
     * Cleared by the dismiss listener when its button is pressed.
     */
    private var dialog: AlertDialog? = null

    /**
     * A silent check: it shows a dialog only for an outdated version or a first deprecation. A
     * supported result or a failed request stays silent.
     */
    fun showIfNeeded(activity: Activity) {
        if (!supportChecked) {
            AppVersionCheckTask(activity).start()
        }
    }

    /**
     * A forced check runs even after supportChecked is set and shows every outcome, including
     * supported and request failure.
     */
    fun showResult(activity: Activity) {
        AppVersionCheckTask(activity, true).start()
    }

    private fun createDismissListener(): DialogInterface.OnClickListener {
        return DialogInterface.OnClickListener { di, _ ->
            di.dismiss()
            dialog = null
        }
    }

    private inner class AppVersionCheckTask(
        private val activity: Activity,
        private val forceShowResult: Boolean = false
    ) {
        /**
         * Read once, when the task is created, and sent as the app name part of the request.
         */
        private val configLabel = versionCheckerConfig.label()

        fun start() {
            (activity as LifecycleOwner).lifecycleScope.launch {
                val status = withContext(ioDispatcher) {
                    try {
                        cloudRequestExecutor.checkAppVersion(
                            VersionCheckCallParameters(
                                configLabel,
                                versionCheckerConfig.flavorName()
                            )
                        )
                    } catch (e: Exception) {
                        // Any exception from the request is logged and turned into a null status,
                        // which handleStatus treats as an error.
                        log.warn("AppVersionCheck failed. Message: ${e.message}")
                        null
                    }
                }
                handleStatus(status)
            }
        }

        /**
         * Example: a silent check that returns DEPRECATED twice shows the warning once. A silent
         * check that returns OUTDATED shows its dialog every time, because that branch keeps no
         * flag.
         */
        private fun handleStatus(status: AppVersionSupportStatus?) {
            if (status != null) {
                when (status) {
                    AppVersionSupportStatus.SUPPORTED -> {
                        if (forceShowResult) {
                            supportChecked = true
                            showSupportedDialog()
                        }
                    }
                    AppVersionSupportStatus.DEPRECATED -> {
                        if (!deprecationShown || forceShowResult) {
                            showDeprecatedDialog()
                            deprecationShown = true
                        }
                    }
                    AppVersionSupportStatus.OUTDATED -> {
                        showOutdatedDialog()
                    }
                }
            } else if (forceShowResult) {
                showErrorDialog()
            }
        }

        private fun showDeprecatedDialog() {
            dialog = createDialogBuilder(versionCheckerConfig.deprecatedDialogConfig()).show()
        }

        private fun showOutdatedDialog() {
            val configuration = versionCheckerConfig.outdatedDialogConfig()
            val bodyView = createBodyView(configuration)
            // Not cancelable, so back or an outside tap cannot dismiss it. The only button closes
            // the app.
            dialog = buildDialog(configuration, bodyView, this::closeApp)
                .setCancelable(false)
                .show()
        }

        private fun closeApp(di: DialogInterface, id: Int) {
            // Finishes this activity and every activity below it in the task that shares its
            // affinity.
            activity.finishAffinity()
        }

        private fun showSupportedDialog() {
            createDialogBuilder(versionCheckerConfig.supportedDialogConfig()).show()
        }

        private fun showErrorDialog() {
            dialog = createDialogBuilder(versionCheckerConfig.errorDialogConfig()).show()
        }

        @SuppressLint("InflateParams")
        private fun createBodyView(config: VersionCheckDialogConfig): TextView {
            // Inflated without a parent because the dialog attaches the view itself through
            // setView.
            val bodyView = LayoutInflater.from(activity).inflate(
                R.layout.auto_link_text_view,
                null
            ) as TextView
            bodyView.text = SpannableString(config.text)
            return bodyView
        }

        private fun createDialogBuilder(config: VersionCheckDialogConfig): AlertDialog.Builder {
            val bodyView = createBodyView(config)
            return buildDialog(config, bodyView, createDismissListener())
        }

        private fun buildDialog(
            config: VersionCheckDialogConfig,
            bodyView: TextView,
            buttonListener: DialogInterface.OnClickListener
        ): AlertDialog.Builder {
            return AlertDialog.Builder(activity, R.style.EvvarixDialogStyle)
                .setTitle(config.title)
                .setView(bodyView)
                .setPositiveButton(config.buttonText, buttonListener)
        }
    }

    companion object {
        /**
         * One log tag shared by all checkers and their tasks.
         */
        private val log = Logger.LogTag(AppVersionChecker::class.java)
    }
}
