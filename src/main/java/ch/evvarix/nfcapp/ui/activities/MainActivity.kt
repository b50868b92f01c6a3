package ch.evvarix.nfcapp.ui.activities

import android.content.Intent
import ch.evvarix.nfcapp.R

/**
 * The app's main entry: the launcher activity its manifest declares. Settings restart the app
 * there when a change needs every screen to be built again.
 */
object MainActivity {

    /** An intent that starts the app anew at its launcher activity, above any open screens. */
    @JvmStatic
    fun createIntent(): Intent = Intent(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(R::class.java.`package`!!.name)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
}
