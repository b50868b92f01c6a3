package logging

/**
 * Where the app writes its log: to the log file and/or to logcat.
 */
data class LogSettings(val fileLogging: Boolean, val logcatLogging: Boolean)
