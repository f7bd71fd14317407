/*
 * Gives the app one logcat tag, so all of its messages can be filtered together. Debug, warning
 * and error levels are offered.
 */
package com.lanrevio.pic.the.words.util;

import android.util.Log;

/**
 * Wraps android.util.Log with one fixed tag. Only d(String, Object...) formats its message, so
 * the other calls may pass text that contains '%'.
 */
public class AppLog
{
    private static final String TAG = "AppLog";

    public static void d(String message)
    {
        Log.d(TAG, message);
    }

    public static void d(String format, Object... args)
    {
        // A message with a format specifier but no matching argument throws from String.format
        // instead of logging.
        Log.d(TAG, String.format(format, args));
    }

    public static void w(String message)
    {
        Log.w(TAG, message);
    }

    public static void e(String message)
    {
        Log.e(TAG, message);
    }
}
