// Stand-in for AndroidX Core KTX's SharedPreferences.edit extension (androidx.core, an AAR that Maven can't put on
// the class path): runs the block on a new Editor, then apply()s it (commit() when commit = true).
package androidx.core.content

import android.annotation.SuppressLint
import android.content.SharedPreferences

@SuppressLint("ApplySharedPref")
inline fun SharedPreferences.edit(
    commit: Boolean = false,
    action: SharedPreferences.Editor.() -> Unit
) {
    val editor = edit()
    action(editor)
    if (commit) {
        editor.commit()
    } else {
        editor.apply()
    }
}
