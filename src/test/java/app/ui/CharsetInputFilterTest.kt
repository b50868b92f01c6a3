/*
 * Checks that the charset input filters drop characters their charset cannot encode, by setting
 * text on an EditText that carries only that filter: é is dropped by ASCII, and € by Latin-1.
 */
package app.ui

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CharsetInputFilterTest {

    private fun typeInto(filter: android.text.InputFilter, text: String): String {
        val editText = EditText(RuntimeEnvironment.getApplication())
        editText.filters = arrayOf(filter)
        // setText passes the text through the view's filters, so the text read back is what the
        // filter let through.
        editText.setText(text)
        return editText.text.toString()
    }

    @Test
    fun keepsOnlyCharactersTheCharsetEncodes() {
        assertEquals("a1", typeInto(CharsetInputFilter.ASCII_FILTER, "aé1"))
        assertEquals("aé1", typeInto(CharsetInputFilter.LATIN1_FILTER, "aé1€"))
        assertEquals("plain", typeInto(CharsetInputFilter.ASCII_FILTER, "plain"))
    }
}
