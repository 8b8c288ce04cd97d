package util;

import android.util.Log;

import java.util.Map;

/**
 * Writes reports of unexpected events and errors to the Android log.
 */
public final class Logger {
    /**
     * Reports all go under this one tag, while errors take the caller's tag.
     */
    private static final String TAG = "Report";

    private Logger() {
    }

    /**
     * Reports an unexpected event that the program goes on after.
     *
     * @param message What happened.
     * @param details Values that describe it, or null.
     */
    public static void report(String message, Map<?, ?> details) {
        // The details are appended through the map's toString, and a null map logs the message
        // alone.
        Log.w(TAG, details == null ? message : message + " " + details);
    }

    /**
     * @param tag The log tag.
     * @param message The error.
     */
    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * @param tag The log tag.
     * @param message The error.
     * @param cause What was thrown.
     */
    public static void error(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
