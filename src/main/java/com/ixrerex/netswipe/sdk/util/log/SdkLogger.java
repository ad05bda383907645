package com.ixrerex.netswipe.sdk.util.log;

import android.util.Log;

/**
 * The SDK's log: hands each line on to Android's log.
 */
public class SdkLogger
{
    /**
     * Info level; debug and warn below use their own Android levels.
     */
    public static void log(String tag, String message)
    {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message)
    {
        Log.w(tag, message);
    }
}
