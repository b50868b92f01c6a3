package ch.evvarix.nfcapp.ui.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.documentfile.provider.DocumentFile
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.ergon.android.util.Logger2
import dagger.android.AndroidInjection
import javax.inject.Inject
import startup.ActivitySetup as ActivityInitializer

/**
 * Activity which forces the user to grant all the storage permissions.
 */
class RequestDebugPermissionsActivity : AppCompatActivity() {

    /**
     * Application preferences.
     */
    @Inject
    lateinit var applicationPrefs: ApplicationPreferences


    /**
     * The permission dialog.
     */
    private var permissionDialog: AlertDialog? = null

    /**
     * Registered at field initialisation, because launchers must be registered before the activity
     * is started.
     */
    private val documentTreeLauncher: ActivityResultLauncher<Uri?> =
        registerForActivityResult(OpenDocumentTreeWithFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)) { uri ->
            // this callback is called on the main thread
            this.handleOpenedDocumentTreeUri(uri)
        }

    private fun createPermissionDialog(): AlertDialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.permission_request_dialog_title))
        builder.setNegativeButton(getString(R.string.permission_request_dialog_button_text_disable_debug_mode), this::onDisableDebugModeClicked)
        builder.setMessage(getString(R.string.permission_request_dialog_message_storage))
        builder.setPositiveButton(getString(R.string.permission_request_dialog_button_text_open_permission_dialog), this::onOpenPermissionDialogClicked)
        // Not cancelable and back is ignored, so the only ways out are the two buttons.
        builder.setCancelable(false)
        val result: AlertDialog = builder.create()
        return result
    }

    private fun onDisableDebugModeClicked(@Suppress("UNUSED_PARAMETER") dialogInterface: DialogInterface, @Suppress("UNUSED_PARAMETER") i: Int) {
        // Leaves the activity without storage access by turning debug mode off.
        applicationPrefs.resetDebugFlags()
        finish()
    }

    private fun onOpenPermissionDialogClicked(
        @Suppress("UNUSED_PARAMETER") dialogInterface: DialogInterface,
        @Suppress("UNUSED_PARAMETER") i: Int
    ) {
        requestStoragePermission()
    }

    private fun handleOpenedDocumentTreeUri(uri: Uri?) {
        if (uri != null) {
            LOG.info("user opened document tree at uri=${uri}")

            // first, check if the user chose the Evvarix directory
            if (isEvvarixDirectory(uri)) {
                // Access is persisted before the URI is stored, so the saved URI stays usable
                // after a restart.
                persistUriPermission(uri)
                applicationPrefs.setDirectoryUri(uri)
                finish()
            } else {
                // No retry is started here. Returning from the picker resumes the activity, and
                // onResume shows the dialog again.
                LOG.error("user chose a tree which seems not to be the Evvarix directory: uri=${uri}")
            }
        } else {
            LOG.error("requesting access to document tree failed")
        }
    }

    private fun requestStoragePermission() {
        // tree of the Evvarix directory on the primary (internal) storage
        documentTreeLauncher.launch(toDocumentUri("content://com.android.externalstorage.documents/tree/primary%3AEvvarix"))
    }

    private class OpenDocumentTreeWithFlags(private val flags: Int) : ActivityResultContracts.OpenDocumentTree() {
        override fun createIntent(context: Context, input: Uri?): Intent {
            val result: Intent = super.createIntent(context, input)
            // Assigns the flags rather than adding them, so the flags passed to the constructor
            // are the complete set.
            result.flags = flags
            return result
        }
    }

    /**
     * Checks if the [uri] directly points to a Evvarix directory.
     * @param uri the uri to check.
     * @return `true` if [uri] points to a Evvarix directory, `false` otherwise.
     */
    private fun isEvvarixDirectory(uri: Uri): Boolean {
        // Suffix match on the whole URI string. For example, ".../tree/primary%3AEvvarix" matches,
        // and so does any other tree whose URI ends in "Evvarix".
        return uri.toString().endsWith("Evvarix")
    }

    /**
     * Shows the permission dialog.
     */
    private fun showPermissionDialog() {
        // Showing a dialog on a finishing or destroyed activity fails, so it is skipped.
        if (!(isFinishing || isDestroyed) && permissionDialog?.isShowing != true) {
            val dialog = createPermissionDialog()
            dialog.show()
            permissionDialog = dialog
        }
    }

    /**
     * Persist rights to access the storage document with the given [uri].
     * The permission is to read and write arbitrary files within this document tree (see [Intent.FLAG_GRANT_WRITE_URI_PERMISSION]).
     * @param uri the [Uri] to persist access for.
     */
    private fun persistUriPermission(uri: Uri) {
        // This only succeeds because the picker intent carried
        // FLAG_GRANT_PERSISTABLE_URI_PERMISSION.
        contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }

    private fun toDocumentUri(uriString: String): Uri? {
        val documentFile = DocumentFile.fromTreeUri(this, Uri.parse(uriString))
        return documentFile?.uri
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        ActivityInitializer.initialize(this)
        // Injection happens before super.onCreate, as dagger-android requires for activities.
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // do not allow the user to leave this activity
    }

    override fun onDestroy() {
        // Cancelled here so a dialog still showing does not outlive its window.
        permissionDialog?.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        showPermissionDialog()
    }

    companion object {

        private val LOG = Logger2.LogTag(RequestDebugPermissionsActivity::class.java)

        /**
         * Starts the [RequestDebugPermissionsActivity].
         * @param context used to start the activity.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context.applicationContext, RequestDebugPermissionsActivity::class.java))
        }
    }

}
