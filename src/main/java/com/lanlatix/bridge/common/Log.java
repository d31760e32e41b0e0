/*
 * Static pass-throughs to android.util.Log under the caller's tag. String.valueOf turns a null
 * message into the text null before it is passed on. Only the one-argument e falls back to the
 * class's own tag.
 */
package com.lanlatix.bridge.common;

/**
 * The SDK's logger: hands every message on to android.util.Log.
 */
public class Log {

    private static final String TAG = "LanlatixBridge";

    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, String.valueOf(message));
    }

    /**
     * The arguments are joined with spaces into the message.
     */
    public static void w(String tag, Throwable throwable, Object... args) {
        StringBuilder message = new StringBuilder();
        for (Object arg : args) {
            // A space is added only once the message is non-empty, so args "a" and "b" give "a b".
            // An empty first arg means no space before the second, and a null arg appears as null.
            message.append(message.length() > 0 ? " " : "").append(arg);
        }
        // The three-argument form adds the throwable's stack trace to the log entry.
        android.util.Log.w(tag, message.toString(), throwable);
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }
}
