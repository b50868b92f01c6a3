/*
 * Checks that Logger2 writes to an error log file only while the file logging preference is on,
 * and the form of the lines it writes. The default time zone is fixed for each test and restored
 * afterwards. The file is found by scanning the log folder for a name that matches.
 */
package ch.ergon.android.util

import android.os.Environment
import android.preference.PreferenceManager
import ch.ergon.android.util.logback.LogPathPropertyDefiner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class Logger2Test {

    private val logger = Logger2.LogTag(Logger2Test::class.java)
    /**
     * The default zone is saved when the test instance is created, so tearDown can restore it for
     * later tests.
     */
    private val defaultTimeZone = TimeZone.getDefault()

    @Before
    fun setUp() {
        // A zone ahead of UTC, because the header pattern below accepts only a plus sign after
        // GMT.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Zurich"))
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(defaultTimeZone)
    }

    /** The log folder inside the Evvarix directory, and the error log in it, as ShowLogActivity finds it. */
    private fun logFolder() = File(File(Environment.getExternalStorageDirectory(), "Evvarix"), LogPathPropertyDefiner().getPropertyValue())

    /**
     * Gives null when no file matches or the folder is missing, since File.list returns null then
     * and orEmpty turns that into an empty list.
     */
    private fun findErrorLog(): File? = logFolder().list().orEmpty()
        .filter { it.endsWith(".log") && it.contains("ZoneEase_") && it.contains(LogType.ERROR.fileDiscriminator) }
        .firstOrNull()?.let { File(logFolder(), it) }

    private fun setSettings(fileLogging: Boolean) {
        // Debug mode and logcat logging stay on, so only file logging differs between the two
        // halves of the test.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("ch.evvarix.nfcapp.isDebugModeActivated", true)
            .putBoolean("ch.evvarix.nfcapp.enable_logcat_debug_logging", true)
            .putBoolean("ch.evvarix.nfcapp.enable_file_logging", fileLogging)
            .commit()
    }

    @Test
    fun writesTaggedLinesToTheErrorLogOnlyWhileFileLoggingIsOn() {
        setSettings(fileLogging = false)
        logger.error("not written")
        // With file logging off, no matching error log file exists at all.
        assertEquals(null, findErrorLog())

        setSettings(fileLogging = true)
        // The %d is formatted into the message, giving "Handling 3 CloudRequests." on the line.
        logger.debug("Handling %d CloudRequests.", 3)
        logger.error(IllegalStateException("boom"), "Sending of events failed.")

        val lines = findErrorLog()!!.readLines()
        // the header ShowLogActivity highlights: [date time.millis GMT+hh:mm] [thread] LEVEL
        val header = "\\[\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3} GMT\\+\\d\\d:\\d\\d\\] \\[.*\\]"
        assertTrue(lines[0], Regex("$header DEBUG Logger2Test: Handling 3 CloudRequests\\.").matches(lines[0]))
        assertTrue(lines[1], Regex("$header ERROR Logger2Test: Sending of events failed\\.").matches(lines[1]))
        // The exception follows its error line in its toString form, then stack frames that each
        // start with a tab and "at ".
        assertEquals("java.lang.IllegalStateException: boom", lines[2])
        assertTrue(lines[3].startsWith("\tat "))
        // The line logged while file logging was off does not show up even after file logging is
        // turned on.
        assertFalse(lines.any { it.contains("not written") })
    }
}
