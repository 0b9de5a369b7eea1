/*
 * Logging helpers that write to Android's Log only when DEBUG is true. Since isDebuggable returns
 * false, none of the methods produce output as the code stands. Appending an empty string turns a
 * null message into the text "null". makeLogTag builds prefixed tags that fit the 23-character
 * limit.
 */
package com.jaldavan.cnwmobile.lib;

import android.util.Log;

public class LogUtils
{
    private static final String LOG_PREFIX = "shipsameday";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    private static final int MAX_LOG_TAG_LENGTH = 23;
    /**
     * Fixed tag used by LogError, LogDebug and i. d and LogInfo take the caller's tag instead, and
     * their parameter shadows this field by name.
     */
    private static final String TAG = "__OGMA__SHIPSAMEDAY";
    private static final boolean DEBUG = isDebuggable();

    public static void LogError(String message)
    {
        if (DEBUG)
            Log.e(TAG, message + "");
    }

    public static void LogDebug(String message)
    {
        if (DEBUG)
            Log.d(TAG, message + "");
    }

    public static void d(String TAG, String message)
    {
        if (DEBUG)
            Log.d(TAG, message + "");
    }

    public static void LogInfo(String TAG, String message)
    {
        if (DEBUG)
            Log.i(TAG, message + "");
    }

    public static void i(String message)
    {
        if (DEBUG)
            Log.i(TAG, message + "");
    }

    /**
     * Keeps the prefix plus name within 23 characters. The 11-character prefix leaves 12, so
     * longer names are cut to 11 characters.
     */
    public static String makeLogTag(String str)
    {
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH)
        {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    /**
     * Don't use this when obfuscating class names!
     */
    public static String makeLogTag(Class cls)
    {
        // The simple name of an anonymous class is empty, which leaves the prefix alone as the
        // tag.
        return makeLogTag(cls.getSimpleName());
    }

    private static boolean isDebuggable()
    {
        return false;
    }
}
