// Stand-in for Titanium's KrollDict: the map that script objects arrive in.
package org.appcelerator.kroll;

import java.util.HashMap;
import java.util.Map;

import org.appcelerator.titanium.util.TiConvert;

public class KrollDict extends HashMap<String, Object>
{
	public KrollDict()
	{
	}

	public KrollDict(Map<? extends String, ? extends Object> map)
	{
		super(map);
	}

	public boolean containsKeyAndNotNull(String key)
	{
		return get(key) != null;
	}

	public String getString(String key)
	{
		return TiConvert.toString(get(key));
	}

	/**
	 * Script arrays arrive as Object[]; each item is given as a string.
	 */
	public String[] getStringArray(String key)
	{
		Object[] items = (Object[]) get(key);
		String[] strings = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			strings[i] = TiConvert.toString(items[i]);
		}
		return strings;
	}
}
