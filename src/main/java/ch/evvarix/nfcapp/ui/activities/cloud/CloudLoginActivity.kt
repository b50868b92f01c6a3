/*
 * Signs the user in to the cloud. A button tap runs login, which checks both fields and then calls
 * the cloud service's login on an IO thread within the activity's lifecycle scope. The outcome
 * comes back as a nullable message id. Null opens the site projects screen and closes this one.
 * Any other id re-enables the button and shows that message.
 */
package ch.evvarix.nfcapp.ui.activities.cloud

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import ch.ergon.android.util.Logger2
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.AuthenticationException
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.ui.activities.vavap.SiteProjectsActivity
import correlation.CorrelationId
import dagger.android.AndroidInjection
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The cloud sign-in screen: takes the user name and password and signs in through the cloud
 * service. On success the app starts anew at its start screen, which opens the project list for a
 * signed-in user, and this screen closes; on failure the screen stays,
 * keeps what was typed and shows why (wrong credentials, or the sign-in failed otherwise).
 */
class CloudLoginActivity : AppCompatActivity() {

    @Inject
    lateinit var cloudConnectorFactory: CloudConnectorFactory

    private lateinit var userNameEdit: EditText
    private lateinit var passwordEdit: EditText
    private lateinit var loginButton: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var errorText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so that the lateinit factory is set before
        // anything else during creation can read it.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_login)
        userNameEdit = findViewById(R.id.cloud_login_user_name)
        passwordEdit = findViewById(R.id.cloud_login_password)
        loginButton = findViewById(R.id.cloud_login_button)
        progressBar = findViewById(R.id.cloud_login_progress)
        errorText = findViewById(R.id.cloud_login_error)
        loginButton.setOnClickListener { login() }
    }

    private fun login() {
        // The name is trimmed but the password is sent as typed, so a name of only spaces counts
        // as empty.
        val userName = userNameEdit.text.toString().trim()
        val password = passwordEdit.text.toString()
        errorText.visibility = View.GONE
        // Without both entries there is nothing to send.
        if (userName.isEmpty() || password.isEmpty()) {
            showError(R.string.cloud_login_error_credentials)
            return
        }
        // The button stays disabled until the request ends, so another tap can't start a second
        // sign-in; only the failure path enables it again.
        loginButton.isEnabled = false
        progressBar.visibility = View.VISIBLE
        // The scope cancels this block when the activity is destroyed, and the block resumes on
        // the main thread after the IO call, so the view updates below run on the UI thread.
        lifecycleScope.launch {
            // Null means the user signed in; any other value is the id of the message to show.
            val error: Int? = try {
                withContext(Dispatchers.IO) {
                    cloudConnectorFactory.getCloudService()!!.login(userName, password, CorrelationId())
                }
                null
            } catch (e: AuthenticationException) {
                LOG.warn("sign-in refused: %s", e.message)
                R.string.cloud_login_error_credentials
            } catch (e: CloudException) {
                LOG.error(e, "sign-in failed")
                R.string.cloud_login_error_failed
            }
            progressBar.visibility = View.GONE
            if (error == null) {
                startActivity(Intent(this@CloudLoginActivity, SiteProjectsActivity::class.java))
                finish()
            } else {
                loginButton.isEnabled = true
                showError(error)
            }
        }
    }

    private fun showError(messageResId: Int) {
        errorText.setText(messageResId)
        errorText.visibility = View.VISIBLE
    }

    companion object {
        private val LOG = Logger2.LogTag(CloudLoginActivity::class.java)
    }
}
