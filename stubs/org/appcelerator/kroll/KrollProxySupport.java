// Stand-in for Titanium's KrollProxySupport: what the Rhino side needs of a Java proxy.
package org.appcelerator.kroll;

import org.mozilla.javascript.Scriptable;

public interface KrollProxySupport
{
	Scriptable getKrollObject();

	void setKrollObject(Scriptable krollObject);

	void setProperty(String name, Object value);
}
