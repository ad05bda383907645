// Stand-in for Titanium's KrollBindings: maps proxy class names to their Rhino prototype classes.
package org.appcelerator.kroll.runtime.rhino;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class KrollBindings
{
	private static final Map<String, Class<? extends Proxy>> externalBindings = new HashMap<String, Class<? extends Proxy>>();
	/**
	 * Prototype classes added since the runtime last cleared this list: those of the module that
	 * it is loading.
	 */
	static final List<Class<? extends Proxy>> added = new ArrayList<Class<? extends Proxy>>();

	public static void addExternalBinding(String name, Class<? extends Proxy> prototypeClass)
	{
		externalBindings.put(name, prototypeClass);
		added.add(prototypeClass);
	}

	static Class<? extends Proxy> getExternalBinding(String name)
	{
		Class<? extends Proxy> prototypeClass = externalBindings.get(name);
		if (prototypeClass == null) {
			throw new IllegalArgumentException("No binding for " + name);
		}
		return prototypeClass;
	}

	/**
	 * Gives the shared prototype of the class, made on first use: the first instance of a
	 * prototype class registers itself as the shared one.
	 */
	public static Proxy getProxyBinding(Context cx, Scriptable scope, String name, Class<? extends Proxy> prototypeClass)
	{
		try {
			Proxy prototype = (Proxy) prototypeClass.getMethod("getProxyPrototype").invoke(null);
			if (prototype == null) {
				prototype = prototypeClass.getDeclaredConstructor().newInstance();
				if (prototype.getMaxPrototypeId() > 0) {
					prototype.activatePrototypeMap(prototype.getMaxPrototypeId());
				}
			}
			return prototype;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Unable to bind " + name, e);
		}
	}
}
