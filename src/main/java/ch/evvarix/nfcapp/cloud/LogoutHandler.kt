package ch.evvarix.nfcapp.cloud

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.persistence.CloudRequestStore
import ch.evvarix.nfcapp.persistence.UserStore
import app.device.config.CloudEventLoggingSettings
import textcomponent.ReusableTextComponentProvider

/**
 * Encapsulates the logic required to log out of the Cloud and to show a dialog that informs the user
 * about pending Cloud reports.
 *
 * @constructor Creates a new `LogoutHandler` instance.
 *
 * @property eventFacade the Cloud request store.
 * @property userFacade the Cloud user store.
 * @property cloudConnectorFactory a factory that will be used to generate the Cloud connector object
 *   communicating with the Cloud and its APIs.
 * @property applicationPreferences the application preferences.
 */
class LogoutHandler(private val eventFacade: CloudRequestStore,
                    private val userFacade: UserStore,
                    private val cloudConnectorFactory: CloudConnectorFactory,
                    private val applicationPreferences: ApplicationPreferences,
                    private val alertDialogBuilderFactory: (Context) -> AlertDialog.Builder,
                    private val toastFactory: (Context, String, Int) -> Toast,
                    private val reusableTextComponentProvider: ReusableTextComponentProvider) {

    /** Creates a `LogoutHandler` instance that uses the standard Android dialog and toast builders. */
    constructor(eventFacade: CloudRequestStore,
                userFacade: UserStore,
                cloudConnectorFactory: CloudConnectorFactory,
                applicationPreferences: ApplicationPreferences,
                reusableTextComponentProvider: ReusableTextComponentProvider) : this(eventFacade, userFacade, cloudConnectorFactory, applicationPreferences,
            { AlertDialog.Builder(it) }, { context: Context, text: String, duration: Int -> Toast.makeText(context, text, duration) },
            reusableTextComponentProvider)


    /** Returns the list of pending report requests of the current user. */
    private val pendingRequests: List<CloudRequest>
        get() {
            // Without a current user nothing counts as pending, so the dialog shows the no-reports
            // text.
            val user = cloudConnectorFactory.currentUser ?: return emptyList()
            return eventFacade.findRequests(user, CloudRequest::class.java, CloudRequest.RequestType.GEN_REPORT)
        }

    /** Gets the confirmation message describing the report requests of the current user that are still pending. */
    private fun getPendingReportsMessage(context: Context): String {
        // Read once so the branch and the formatted count use the same list; the getter queries
        // the store on every access.
        val pendingReports = pendingRequests

        // Exactly one request gets the singular text; any other count above one is formatted, e.g.
        // 3 gives the plural text with 3.
        return when (pendingReports.size) {
            0 -> context.getString(R.string.logout_confirm_no_reports)
            1 -> context.getString(R.string.logout_confirm_pending_report_singular)
            else -> context.getString(R.string.logout_confirm_pending_report, pendingReports.size)
        }
    }

    /** Shows a logout confirmation dialog and invokes [onConfirm] when the user confirms. */
    private fun showLogoutConfirmation(context: Context, onConfirm: () -> Unit) {
        alertDialogBuilderFactory(context).run {
            setTitle(R.string.logout)
            setMessage(getPendingReportsMessage(context))
            // onConfirm runs only on Yes; No gets a null listener, so it only dismisses the
            // dialog.
            setPositiveButton(R.string.yes) { _, _ -> onConfirm.invoke() }
            setNegativeButton(R.string.no, null)
            show()
        }
    }

    /** Logs out and cleans up the pending report requests and the cached text components. */
    private fun performLogout() {
        val settings = CloudEventLoggingSettings.withValue("logout")
        // Runs before logout() because pendingRequests looks the requests up through
        // cloudConnectorFactory.currentUser.
        pendingRequests.forEach { eventFacade.deleteRequestWithSettings(it, settings) }
        cloudConnectorFactory.logout()
        // Reset after logout so cached text components are not reused in a later session.
        reusableTextComponentProvider.reset()
    }

    private fun getSystemLogoutMessage(context: Context, totalReports: Int): String = when (totalReports) {
        0 -> context.getString(R.string.logout_by_system_no_reports)
        1 -> context.getString(R.string.logout_by_system_pending_report_singular)
        else -> context.getString(R.string.logout_by_system_pending_report, totalReports)
    }

    /** Logs out of the Cloud and invokes the specified [afterLogout] callback if all went well. */
    fun logoutThen(afterLogout: () -> Unit) {
        performLogout()
        // Runs only if performLogout returns normally; an exception skips afterLogout.
        afterLogout()
    }

    /** Asks the user for confirmation, then logs out of the Cloud and invokes the specified [afterLogout] callback. */
    fun logout(context: Context, afterLogout: () -> Unit) {
        // The empty beforeLogout callback means nothing runs before the logout itself.
        logoutWithConfirmation(context, {}, afterLogout)
    }

    /**
     * Displays a dialog asking the user to actively confirm whether they really want to log out.
     * If the confirmation dialog is positively confirmed, the [beforeLogout] callback is invoked, the logout process
     * takes place, and the [afterLogout] callback is invoked if all went well.
     */
    fun logoutWithConfirmation(context: Context, beforeLogout: () -> Unit, afterLogout: () -> Unit) {
        showLogoutConfirmation(context) {
            // Runs before the pending requests are deleted and before logout(), while the current
            // user is still set.
            beforeLogout.invoke()
            performLogout()
            afterLogout.invoke()
        }
    }

    /**
     * If the user has been logged out by the system, shows a toast about the pending report requests of all users.
     */
    fun logoutBySystem(context: Context) {
        // Does nothing unless the system-logout flag is set.
        if (applicationPreferences.isLoggedOutBySystem) {
            val totalReports = mutableListOf<CloudRequest>()
            // Sums GEN_REPORT requests over every stored user, not only the current one, e.g. 2
            // and 1 give 3.
            userFacade.getAllUsers().forEach { totalReports.addAll(eventFacade.findRequests(it, CloudRequest::class.java, CloudRequest.RequestType.GEN_REPORT)) }
            getSystemLogoutMessage(context, totalReports.size).also { toastFactory(context, it, Toast.LENGTH_LONG).show() }

            // only reset the flag if there are no more pending report requests
            if (totalReports.isEmpty()) {
                // While requests remain, the flag stays set, so each later call shows the toast
                // again.
                applicationPreferences.setLoggedOutBySystem(false)
            }
        }
    }

}
