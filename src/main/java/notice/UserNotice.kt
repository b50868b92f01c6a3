package notice

import android.content.Context
import ch.evvarix.nfcapp.R

/**
 * The important notice of this app version (string important_notice_text; empty means none). It
 * counts as unread until [markAsRead]; a changed text is unread again.
 */
class UserNotice(context: Context) {
    private val preferences = context.getSharedPreferences("user_notice", Context.MODE_PRIVATE)
    private val text: String = context.getString(R.string.important_notice_text)
    private var dialogShown = false

    fun getText(): CharSequence = text

    fun isUnread(): Boolean = text.isNotEmpty() && preferences.getInt(KEY_READ_TEXT_HASH, 0) != text.hashCode()

    /** True for an unread notice, once per instance: the dialog is offered a single time. */
    fun shouldShowDialog(): Boolean {
        if (dialogShown || !isUnread()) return false
        dialogShown = true
        return true
    }

    fun markAsRead() {
        preferences.edit().putInt(KEY_READ_TEXT_HASH, text.hashCode()).apply()
    }

    private companion object {
        const val KEY_READ_TEXT_HASH = "readTextHash"
    }
}
