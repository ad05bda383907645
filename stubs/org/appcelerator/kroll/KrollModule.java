// Stand-in for Titanium's KrollModule: a module proxy, and the list of module infos the app registers.
package org.appcelerator.kroll;

import java.util.LinkedHashMap;
import java.util.Map;

public class KrollModule extends KrollProxy
{
	private static final Map<String, KrollModuleInfo> customModuleInfoList = new LinkedHashMap<String, KrollModuleInfo>();

	/**
	 * Keyed by module id, so registering a module again replaces its info.
	 */
	public static void addCustomModuleInfo(KrollModuleInfo info)
	{
		customModuleInfoList.put(info.getId(), info);
	}

	public static Map<String, KrollModuleInfo> getCustomModuleInfoList()
	{
		return customModuleInfoList;
	}
}
