// Stand-in for Titanium's TiConfig: LOGD turns on the bindings' call logs.
package org.appcelerator.kroll.common;

public class TiConfig
{
	public static boolean LOGD = false;
}
