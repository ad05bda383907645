// Stand-in for Titanium's KrollProxy: the Java side of an object that script sees.
package org.appcelerator.kroll;

import android.app.Activity;

import java.util.HashMap;

import org.appcelerator.titanium.TiApplication;
import org.mozilla.javascript.Scriptable;

public class KrollProxy implements KrollProxySupport
{
	private final KrollDict properties = new KrollDict();
	private Scriptable krollObject;

	/**
	 * Makes a proxy with the class's no-argument constructor; a first argument that is a script
	 * object becomes its creation dictionary.
	 */
	public static KrollProxy createProxy(Class<? extends KrollProxy> proxyClass, Scriptable krollObject,
		Object[] creationArguments, String creationUrl)
	{
		KrollProxy proxy;
		try {
			proxy = proxyClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Unable to create proxy " + proxyClass.getName(), e);
		}
		proxy.krollObject = krollObject;
		if (creationArguments.length > 0 && creationArguments[0] instanceof HashMap) {
			proxy.handleCreationDict(new KrollDict((HashMap) creationArguments[0]));
		}
		return proxy;
	}

	public void handleCreationDict(KrollDict options)
	{
		properties.putAll(options);
	}

	public boolean hasProperty(String name)
	{
		return properties.containsKey(name);
	}

	public Object getProperty(String name)
	{
		return properties.get(name);
	}

	@Override
	public void setProperty(String name, Object value)
	{
		properties.put(name, value);
	}

	public Activity getActivity()
	{
		return TiApplication.getInstance().getCurrentActivity();
	}

	@Override
	public Scriptable getKrollObject()
	{
		return krollObject;
	}

	@Override
	public void setKrollObject(Scriptable krollObject)
	{
		this.krollObject = krollObject;
	}
}
