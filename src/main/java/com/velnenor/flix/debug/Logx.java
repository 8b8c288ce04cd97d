package com.velnenor.flix.debug;

import android.util.Log;

/**
 * Convenient Logx class with easy setup of log tag, prefix and various prepended strings with
 * minimal performance hit.
 */
public class Logx {

    /** Default log tag */
    static String sLogTag;

    /** Prefix shown on messages */
    static String sPrefix;

    /** If thread name should be prefixed in log message */
    static boolean sShowThreadName;

    /** If method name should be shown in log message */
    static boolean sShowMethodName;

    /** If clickable traces should be output */
    static boolean sClickable;

    static {
        // Default settings.
        Logx.setLogTag("");
        // setPrefix stores a non-empty prefix with one trailing space, so "App" becomes "App " and
        // the formatter can append it as is.
        Logx.setPrefix("");
        Logx.setShowThreadName(true);
        Logx.setShowMethodName(true);
        Logx.setClickable(false);
        // The static block runs before the later field initializers, so sFastLogging is assigned
        // here; CLICKABLE_SPACING is a compile-time constant and is not affected by that order.
        Logx.setFastLogging(false);
    }

    /**
     * If fast logging mode is enabled. Messages are then logged as given, without any prefix or
     * other formatting.
     */
    static boolean sFastLogging;

    /** Spaces clickable link can be offset with */
    final static String CLICKABLE_SPACING =
            "                                                                                                                                                              ";

    /**
     * Sets a default log tag to use by the log methods without tag specified.
     * @param tag the default tag
     */
    public static void setLogTag(String tag) {
        sLogTag = tag;
    }

    /**
     * Sets the prefix to use on all messages by this Logx class.
     * @param prefix - prefix string to put on all logged messages, null or empty string for no prefix
     */
    public static void setPrefix(String prefix) {
        // Null and empty both collapse to "", which formatMessage tests with length() != 0, so
        // sPrefix is never null after class init.
        sPrefix = (prefix == null || prefix.length() == 0) ? "" : prefix + " ";
    }

    /**
     * Sets a flag for the logging mechanism to only use android plain logging and minimize
     * intermediate layers of logging objects for highly performance critical situations.
     * <p>
     * Disable for more control on the logged messages.
     *
     * @param enable {@code true} if only plain android logging should be used
     */
    public static void setFastLogging(boolean enable) {
        sFastLogging = enable;
    }

    /**
     * Sets a flag if originating thread name should be shown in log message.
     *
     * @param enable {@code true} to enable showing thread name in message
     */
    public static void setShowThreadName(boolean enable) {
        sShowThreadName = enable;
    }

    /**
     * Sets a flag if originating method name should be shown in log message.
     *
     * @param show {@code true} to enable showing method name in message
     */
    public static void setShowMethodName(boolean show) {
        sShowMethodName = show;
    }

    /**
     * Sets a flag if clickable code strings should be appended to the logged messages, so that
     * clicking on them in Logcat will take you to where the code is.
     *
     * @param show {@code true} to enable showing clickable strings.
     */
    public static void setClickable(boolean show) {
        sClickable = show;
    }

    /**
     * Utility to format log message with thread and method info.
     *
     * @param message - the new log message
     * @param level - index in the current stack trace of the calling method
     * @param longFormat - {@code true} if the full format should be used
     * @return the formatted message
     */
    static String formatMessage(String message, int level, boolean longFormat) {
        String logstring;
        // Fast mode skips prefix, thread and method info entirely and walks no stack, so the
        // message is logged unchanged.
        if (sFastLogging) {
            logstring = message;
        } else {
            StringBuilder buf = new StringBuilder();
            if (sPrefix.length() != 0) {
                buf.append(sPrefix);
            }
            if (longFormat) {
                StackTraceElement ste = null;
                // A stack walk is only paid for when the method name or the clickable link needs
                // the caller's frame.
                boolean needStackElement = sShowMethodName || sClickable;
                if (needStackElement) {
                    StackTraceElement[] stack = new Throwable().getStackTrace();
                    // Index 0 is formatMessage itself, 1 is the public log method and 2 is its
                    // caller, which is why every log method passes 2; calling formatMessage
                    // through one more wrapper would report the wrong frame.
                    ste = stack[level];
                }
                // ste may be null here when only the thread name is shown; the two uses below are
                // guarded by the same flags that fetched it.
                if (needStackElement || sShowThreadName) {
                    if (sShowThreadName) {
                        buf.append("[").append(Thread.currentThread().getName()).append("] ");
                    }
                    if (sShowMethodName) {
                        String className = ste.getClassName();
                        // Keeps the simple class name: "a.b.Foo" becomes "Foo"; a class with no
                        // package yields lastIndexOf -1 and the whole name.
                        className = className.substring(className.lastIndexOf('.') + 1);
                        buf.append(className)
                                .append(".")
                                .append(ste.getMethodName())
                                .append("()");
                    }
                    // Remove last trailing space if any
                    int lastChar = buf.length() - 1;
                    // Drops the space left after "] " when no method name follows, so the
                    // separator reads "[main]: msg" and not "[main] : msg".
                    if (lastChar >= 0 && buf.charAt(lastChar) == ' ') {
                        buf.setLength(lastChar);
                    }
                    buf.append(": ").append(message);
                    if (sClickable) {
                        // Pads so the " at " link starts near a fixed column, never by fewer than
                        // 4 spaces; with a 150-char spacing string and a 40-char buffer, 110
                        // spaces are added. The format "Class.method(File:line)" is the form
                        // Logcat makes clickable.
                        int numSpaces = Math.max(4, CLICKABLE_SPACING.length() - buf.length());
                        buf.append(CLICKABLE_SPACING, 0, numSpaces).append(" at ")
                                .append(ste.getClassName() + "." + ste.getMethodName()
                                      + "(" + ste.getFileName() + ":" + ste.getLineNumber())
                                .append(")");
                    }
                    logstring = buf.toString();
                } else {
                    // Only the prefix is in the buffer here, so the message follows it with no ":
                    // " separator.
                    logstring = buf.append(message).toString();
                }
            } else {
                // The short format never walks the stack and adds only the prefix.
                logstring = buf.append(message).toString();
            }
        }
        return logstring;
    }

    /**
     * Converts object to string. If object is {@code null} a string representation of
     * {@code null} is returned.
     * <p>
     * Conversion is done using the {@link Object#toString()} method by default.
     *
     * @param o - object
     * @return a string representation of provided object, if it is {@code null} a
     *     string representation of null, but never null itself is returned.
     */
    static String toStringSafe(Object o) {
        // Lets the Object overloads accept null without a NullPointerException.
        return o != null ? o.toString() : "null";
    }

    /** Log error */
    public static void e() {
        // Each overload passes level 2 so the reported method is the caller of this method.
        Log.e(sLogTag, formatMessage("", 2, true));
    }

    /** Log error */
    public static void e(String msg) {
        Log.e(sLogTag, formatMessage(msg, 2, true));
    }

    /** Log error */
    public static void e(Object msg) {
        Log.e(sLogTag, formatMessage(toStringSafe(msg), 2, true));
    }

    /** Log error */
    public static void e(String msg, Throwable thr) {
        Log.e(sLogTag, formatMessage(msg, 2, true), thr);
    }

    /** Log warning */
    public static void w() {
        Log.w(sLogTag, formatMessage("", 2, true));
    }

    /** Log warning */
    public static void w(String msg) {
        Log.w(sLogTag, formatMessage(msg, 2, true));
    }

    /** Log warning */
    public static void w(Object msg) {
        Log.w(sLogTag, formatMessage(toStringSafe(msg), 2, true));
    }

    /** Log warning */
    public static void w(String msg, Throwable thr) {
        // This overload logs at warning level through Log.w.
        Log.w(sLogTag, formatMessage(msg, 2, true), thr);
    }

    /** Log info */
    public static void i() {
        Log.i(sLogTag, formatMessage("", 2, true));
    }

    /** Log info */
    public static void i(String msg) {
        Log.i(sLogTag, formatMessage(msg, 2, true));
    }

    /** Log info */
    public static void i(Object msg) {
        Log.i(sLogTag, formatMessage(toStringSafe(msg), 2, true));
    }

    /** Log debug */
    public static void d() {
        Log.d(sLogTag, formatMessage("", 2, true));
    }

    /** Log debug */
    public static void d(String msg) {
        Log.d(sLogTag, formatMessage(msg, 2, true));
    }

    /** Log debug */
    public static void d(Object msg) {
        Log.d(sLogTag, formatMessage(toStringSafe(msg), 2, true));
    }

    /** Log verbose */
    public static void v() {
        Log.v(sLogTag, formatMessage("", 2, true));
    }

    /** Log verbose */
    public static void v(String msg) {
        Log.v(sLogTag, formatMessage(msg, 2, true));
    }

    /** Log verbose */
    public static void v(Object msg) {
        Log.v(sLogTag, formatMessage(toStringSafe(msg), 2, true));
    }

    /**
     * Builds short stack trace from throwable.
     *
     * @param throwable the exception to extract information from
     * @param prefix a prefix/indent to prepend before the first line
     * @return an Android pretty formatted string (more condensed) from a Java Throwable
     */
    static String buildStackTrace(Throwable throwable, String prefix) {
        StringBuilder buf = new StringBuilder();
        buf.append(prefix).append(throwable.toString()).append("\n");
        // Frame lines are indented with sPrefix plus a space, not with the prefix argument, which
        // only applies to the first line.
        appendStackTrace(buf, throwable, sPrefix + " ", null);
        return buf.toString();
    }

    /**
     * Utility to build inner stack trace for throwable.
     *
     * @param buf the destination buffer for the logcat message
     * @param throwable the exception to extract information from
     * @param prefix a prefix/indent to prepend before each line in StackTrace
     * @param cause the stack trace of the enclosing throwable (not used)
     * @return the destination buffer
     */
    static CharSequence appendStackTrace(StringBuilder buf, Throwable throwable, String prefix,
            StackTraceElement[] cause) {
        StackTraceElement[] trace = throwable.getStackTrace();
        if (trace != null) {
            int nbrElements = trace.length;
            for (int i = 0; i < nbrElements; i++) {
                // One line per frame, each in the "\tat frame" form of a Java stack trace.
                buf.append(prefix).append("\tat ").append(trace[i].toString()).append("\n");
            }
        }
        Throwable ourCause = throwable.getCause();
        if (ourCause != null) {
            buf.append(prefix).append("Caused by: ").append(ourCause.toString()).append("\n");
            // Recurses down the cause chain; the enclosing trace is passed but is not read, so
            // frames are never trimmed against it. A cycle in the cause chain would recurse
            // without end.
            appendStackTrace(buf, ourCause, prefix, trace);
        }
        return buf;
    }

    /** Log short methods */
    public static class Short {

        /** Log error */
        public static void e() {
            Log.e(sLogTag, formatMessage("", 2, false));
        }

        /** Log error */
        public static void e(String msg) {
            Log.e(sLogTag, formatMessage(msg, 2, false));
        }

        /** Log error */
        public static void e(Throwable thr) {
            // Throwable overloads log the prebuilt trace text as the message, not through Log's
            // throwable parameter.
            Log.e(sLogTag, buildStackTrace(thr, sPrefix));
        }

        /** Log error */
        public static void e(Object msg) {
            Log.e(sLogTag, formatMessage(toStringSafe(msg), 2, false));
        }

        /** Log error */
        public static void e(String msg, Throwable thr) {
            Log.e(sLogTag, formatMessage(msg, 2, false), thr);
        }

        /** Log warning */
        public static void w() {
            Log.w(sLogTag, formatMessage("", 2, false));
        }

        /** Log warning */
        public static void w(String msg) {
            Log.w(sLogTag, formatMessage(msg, 2, false));
        }

        /** Log warning */
        public static void w(Object msg) {
            Log.w(sLogTag, formatMessage(toStringSafe(msg), 2, false));
        }

        /** Log warning */
        public static void w(Throwable thr) {
            Log.w(sLogTag, buildStackTrace(thr, sPrefix));
        }

        /** Log warning */
        public static void w(String msg, Throwable thr) {
            // Like the outer class, this warning overload logs at warning level.
            Log.w(sLogTag, formatMessage(msg, 2, false), thr);
        }

        /** Log info */
        public static void i() {
            Log.i(sLogTag, formatMessage("", 2, false));
        }

        /** Log info */
        public static void i(String msg) {
            Log.i(sLogTag, formatMessage(msg, 2, false));
        }

        /** Log info */
        public static void i(Throwable thr) {
            Log.i(sLogTag, buildStackTrace(thr, sPrefix));
        }

        /** Log info */
        public static void i(Object msg) {
            Log.i(sLogTag, formatMessage(toStringSafe(msg), 2, false));
        }

        /** Log debug */
        public static void d() {
            Log.d(sLogTag, formatMessage("", 2, false));
        }

        /** Log debug */
        public static void d(String msg) {
            Log.d(sLogTag, formatMessage(msg, 2, false));
        }

        /** Log debug */
        public static void d(Throwable thr) {
            Log.d(sLogTag, buildStackTrace(thr, sPrefix));
        }

        /** Log debug */
        public static void d(Object msg) {
            Log.d(sLogTag, formatMessage(toStringSafe(msg), 2, false));
        }

        /** Log verbose */
        public static void v() {
            Log.v(sLogTag, formatMessage("", 2, false));
        }

        /** Log verbose */
        public static void v(String msg) {
            Log.v(sLogTag, formatMessage(msg, 2, false));
        }

        /** Log verbose */
        public static void v(Throwable thr) {
            Log.v(sLogTag, buildStackTrace(thr, sPrefix));
        }

        /** Log verbose */
        public static void v(Object msg) {
            Log.v(sLogTag, formatMessage(toStringSafe(msg), 2, false));
        }
    }
}
