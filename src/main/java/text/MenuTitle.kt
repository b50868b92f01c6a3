package text

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

/**
 * Menu entry titles: [of] sets the title in bold, as the bold part of a submenu header announces.
 */
object MenuTitle {
    @JvmStatic
    fun of(title: String): CharSequence = SpannableString(title).apply {
        setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
