// Stand-in for Titanium's Log: hands each line on to Android's log.
package org.appcelerator.kroll.common;

public class Log
{
	/**
	 * Lines logged with this mode are kept only while TiConfig.LOGD is on.
	 */
	public static final String DEBUG_MODE = "DEBUG_MODE";

	public static void d(String tag, String msg)
	{
		android.util.Log.d(tag, msg);
	}

	public static void d(String tag, String msg, String mode)
	{
		if (!DEBUG_MODE.equals(mode) || TiConfig.LOGD) {
			d(tag, msg);
		}
	}

	public static void i(String tag, String msg)
	{
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t)
	{
		android.util.Log.e(tag, msg, t);
	}
}
