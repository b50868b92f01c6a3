/*
 * Routes cloud login and logout menu selections to the activity, and shows exactly one of the two
 * items depending on whether the connector currently has a user.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity

class CloudMenuHelper(private val cloudConnector: CloudConnectorFactory) {

    fun handleMenuItem(item: MenuItem,
                       activity: BaseActivity,
                       consumed: Boolean
    ): Boolean {
        // If an earlier handler already consumed the item, nothing happens and true is passed
        // through; otherwise the result is true only when one of the two cloud items matched.
        if (!consumed) {
            var result = true

            when (item.itemId) {
                R.id.action_logout -> activity.requestLogout()

                R.id.action_login -> activity.startActivity(Intent(activity, CloudLoginActivity::class.java))

                else -> result = false
            }
            return result
        }
        return true
    }

    fun updateMenu(menu: Menu) {
        val miLogout = menu.findItem(R.id.action_logout)
        val miLogin = menu.findItem(R.id.action_login)

        val user = cloudConnector.user
        if (user != null) {
            // Missing names become empty strings, so a user with no names gets the existing title
            // followed by "( )".
            miLogout.title = String.format("%s (%s %s)", miLogout.title, user.firstName ?: "", user.lastName ?: "")
            miLogout.isVisible = true
            miLogin.isVisible = false
        } else {
            miLogout.isVisible = false
            miLogin.isVisible = true
        }
    }
}
