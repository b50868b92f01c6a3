package ch.ergon.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import ch.ergon.android.util.logback.LogPathPropertyDefiner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's logger. Each class logs through a {@link LogTag} named after it.
 * <p>
 * Every line goes to logcat (android.util.Log) under the class's simple name; debug lines only
 * while logcat debug logging is switched on in the debug settings. While file logging is switched
 * on as well (debug mode and the "enable_file_logging" setting, see ApplicationPreferences), the
 * line is also appended to the error log file that ShowLogActivity shows:
 * {@code <external storage>/Evvarix/<LogPathPropertyDefiner path>/ZoneEase_error.log}, the
 * directory the user grants in RequestDebugPermissionsActivity. Each line starts with the header
 * the log screen highlights: {@code [yyyy-MM-dd HH:mm:ss.SSS GMT+hh:mm] [thread] LEVEL Tag: message},
 * followed by the stack trace of an exception, if one is given. A profile error ({@link LogTag#profileError})
 * is marked "PE" after its level and also goes to the profile error log, {@code ZoneEase_profile.log}
 * beside it, which ShowLogActivity shows for {@link LogType#PROFILE_ERROR}.
 */
public final class Logger2 {

    // Keys of ApplicationPreferences (APKeys) in the default shared preferences.
    private static final String DEBUG_MODE_ACTIVATED_FLAG = "ch.evvarix.nfcapp.isDebugModeActivated";
    private static final String ENABLE_FILE_LOGGING = "ch.evvarix.nfcapp.enable_file_logging";
    private static final String LOGCAT_DEBUG_LOGGING = "ch.evvarix.nfcapp.enable_logcat_debug_logging";

    /** The directory on the primary storage that RequestDebugPermissionsActivity asks for. */
    private static final String DIRECTORY_NAME = "Evvarix";
    /** The prefix ShowLogActivity looks for in log file names. */
    private static final String FILE_PREFIX = "ZoneEase_";

    private Logger2() {
    }

    /**
     * A logger named after a class. Messages are String.format patterns ("%s", "%d") filled with
     * the arguments; without arguments the message is taken as it is. A Throwable passed first, or
     * as the last argument, is logged with its stack trace.
     */
    public static final class LogTag {

        private final String tag;

        public LogTag(Class<?> type) {
            this.tag = type.getSimpleName();
        }

        /** True while logcat debug logging is switched on; debug lines are dropped otherwise. */
        public boolean isDebugEnabled() {
            SharedPreferences preferences = preferences();
            return preferences != null
                    && preferences.getBoolean(DEBUG_MODE_ACTIVATED_FLAG, false)
                    && preferences.getBoolean(LOGCAT_DEBUG_LOGGING, false);
        }

        /** Same as {@link #isDebugEnabled()}: whether a debug line would be written. */
        public boolean isLoggable() {
            return isDebugEnabled();
        }

        public void debug(String format, Object... args) {
            if (isDebugEnabled()) {
                log(Log.DEBUG, null, format, args);
            }
        }

        public void debug(Throwable throwable, String format, Object... args) {
            if (isDebugEnabled()) {
                log(Log.DEBUG, throwable, format, args);
            }
        }

        public void info(String format, Object... args) {
            log(Log.INFO, null, format, args);
        }

        public void warn(String format, Object... args) {
            log(Log.WARN, null, format, args);
        }

        public void warn(Throwable throwable, String format, Object... args) {
            log(Log.WARN, throwable, format, args);
        }

        public void error(String format, Object... args) {
            log(Log.ERROR, null, format, args);
        }

        public void error(Throwable throwable, String format, Object... args) {
            log(Log.ERROR, throwable, format, args);
        }

        /** Logs the exception with its stack trace at error level. */
        public void exception(Throwable throwable, String format, Object... args) {
            log(Log.ERROR, throwable, format, args);
        }

        /** Same as {@link #exception(Throwable, String, Object...)}. */
        public void logException(Throwable throwable, String format, Object... args) {
            log(Log.ERROR, throwable, format, args);
        }

        /** Logs a profile that failed to load at error level, to the error log and the profile error log. */
        public void profileError(Throwable throwable, String format, Object... args) {
            log(Log.ERROR, LogType.PROFILE_ERROR, throwable, format, args);
        }

        /** Logs a formatted failure message at warn level. */
        public void logFormatted(String format, Object... args) {
            log(Log.WARN, null, format, args);
        }

        private void log(int priority, Throwable throwable, String format, Object[] args) {
            log(priority, LogType.ERROR, throwable, format, args);
        }

        private void log(int priority, LogType type, Throwable throwable, String format, Object[] args) {
            if (throwable == null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
                throwable = (Throwable) args[args.length - 1];
            }
            String message = args.length == 0 ? String.valueOf(format) : String.format(Locale.US, format, args);
            String text = throwable == null ? message : message + "\n" + stackTrace(throwable);
            Log.println(priority, tag, text);
            if (isFileLoggingEnabled()) {
                String level = type == LogType.PROFILE_ERROR ? levelName(priority) + " PE" : levelName(priority);
                appendToLogFile(LogType.ERROR, level, tag, text);
                if (type == LogType.PROFILE_ERROR) {
                    appendToLogFile(type, level, tag, text);
                }
            }
        }
    }

    private static String stackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer, true));
        return writer.toString().trim();
    }

    private static boolean isFileLoggingEnabled() {
        SharedPreferences preferences = preferences();
        return preferences != null
                && preferences.getBoolean(DEBUG_MODE_ACTIVATED_FLAG, false)
                && preferences.getBoolean(ENABLE_FILE_LOGGING, false);
    }

    /**
     * The settings are the application's default shared preferences. Loggers are created in static
     * fields before any Context exists, so the running application is asked for at each call; null
     * while no application is running.
     */
    private static SharedPreferences preferences() {
        Context application;
        try {
            application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
        return application == null ? null : PreferenceManager.getDefaultSharedPreferences(application);
    }

    /** The file ShowLogActivity finds for the type. */
    static File logFile(LogType type) {
        File directory = new File(new File(Environment.getExternalStorageDirectory(), DIRECTORY_NAME),
                new LogPathPropertyDefiner().getPropertyValue());
        return new File(directory, FILE_PREFIX + type.getFileDiscriminator() + ".log");
    }

    private static synchronized void appendToLogFile(LogType type, String level, String tag, String text) {
        File file = logFile(type);
        File directory = file.getParentFile();
        if (directory != null && !directory.isDirectory()) {
            directory.mkdirs();
        }
        String line = String.format(Locale.US, "[%s] [%s] %-5s %s: %s\n",
                timestamp(new Date()), Thread.currentThread().getName(), level, tag, text);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(line);
        } catch (IOException e) {
            Log.e("Logger2", "Could not write to log file " + file, e);
        }
    }

    /** For example "2024-05-03 14:02:11.042 GMT+02:00", in the device's time zone. */
    private static String timestamp(Date date) {
        int offsetMinutes = TimeZone.getDefault().getOffset(date.getTime()) / 60000;
        return String.format(Locale.US, "%s GMT%s%02d:%02d",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(date),
                offsetMinutes < 0 ? "-" : "+", Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60);
    }

    private static String levelName(int priority) {
        switch (priority) {
            case Log.DEBUG:
                return "DEBUG";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            default:
                return "ERROR";
        }
    }
}
