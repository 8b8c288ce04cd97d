package com.velnenor.flix.debug;

import java.util.ArrayList;

/**
 * Debug utilities
 */
public class DebugUtils {

    /** Enable or disable logging in this class */
    private static final boolean DEBUG_ENABLED = false;

    private static final String NO_MESSAGE = "";

    // A list of timings.
    private static ArrayList<Timing> sTimingStack = new ArrayList<Timing>();
    /**
     * Reused by createMessageStackString to avoid allocating a buffer per call.
     */
    private static StringBuffer sBuf = new StringBuffer();

    /**
     * One entry of the timing stack; the start times are unused while timing is disabled.
     */
    protected static class Timing {
        String message;
        long startTime;
        long startTimeThread;

        public Timing(String message) {
            this.message = message;
        }
    }

    /**
     * Not supposed to be instantiated
     */
    private DebugUtils() {
    }


    /**
     * Shortcut for {@link #logStackTrace(String, int) logStackTrace(null, 0)}.
     */
    public static void logStackTrace() {
        logStackTrace(null, 0);
    }


    /**
     * Shortcut for {@link #logStackTrace(String, int) logStackTrace(messsage, 0)}.
     */
    public static void logStackTrace(String message) {
        logStackTrace(message, 0);
    }


    /**
     * Shortcut for {@link #logStackTrace(String, int) logStackTrace(null, stackTraceLength)}.
     */
    public static void logStackTrace(int stackTraceLength) {
        logStackTrace(null, stackTraceLength);
    }


    /**
     * Writes the current stack trace of this thread to the log.
     *
     * @param message         an optional message that will be logged just before the stack trace.
     * @param stackTraceLength the maximum number of rows to log for each stack trace. 0 means all.
     *                        (Default is 0.)
     */
    public static void logStackTrace(String message, int stackTraceLength) {
        if (message != null) {
            Logx.v("Thread " + Thread.currentThread().getName() + ": " + message);
        }
        // The stack trace of a fresh exception starts at this method, so row 0 is logStackTrace
        // itself rather than its caller.
        Exception e = new Exception();
        StackTraceElement[] ste = e.getStackTrace();
        int nbrRows;
        // A length of 0 or below logs every row; a positive length is capped at the real depth, so
        // 5 on a 3-deep stack logs 3 rows.
        if (stackTraceLength > 0) {
            nbrRows = Math.min(stackTraceLength, ste.length);
        } else {
            nbrRows = ste.length;
        }
        for (int j = 0; j < nbrRows; j++) {
            Logx.v("\tat " + ste[j]);
        }
    }

    /**
     * Passes a new exception, tagged with the current thread's name, to the
     * default uncaught exception handler of this app.
     *
     * @param message the message
     */
    public static void throwException(String message) {
        Exception e = new Exception("[" + Thread.currentThread().getName() + "] " + message);
        // This throws a NullPointerException when no default handler has been installed; the
        // current thread keeps running after the handler returns.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
    }


    /**
     * Timing is disabled; does nothing.
     */
    public static void startTiming() {
    }


    /**
     * Timing is disabled; does nothing.
     *
     * @param message ignored.
     */
    public static void startTiming(String message) {
    }


    /**
     * Timing is disabled; does nothing.
     *
     * @param message ignored.
     * @return always 0.
     */
    public static long stopTiming(String message) {
        return 0L;
    }


    /**
     * Timing is disabled; does nothing.
     *
     * @return always 0.
     */
    public static long stopTiming() {
        return 0L;
    }


    /**
     * Prefixes the message with every open timing's message, outermost first, e.g. "load:   parse:
     * done". With no open timings the message is returned as given.
     */
    private static String createMessageStackString(String message) {
        String message2 = message;
        if (!sTimingStack.isEmpty()) {
            // The buffer is shared and static, so this is not safe to call from two threads at
            // once.
            sBuf.setLength(0);
            int size = sTimingStack.size();
            for (int i = 0; i < size; i++) {
                sBuf.append(sTimingStack.get(i).message).append(":   ");
            }
            sBuf.append(message2);
            message2 = sBuf.toString();
        }
        return message2;
    }
}
