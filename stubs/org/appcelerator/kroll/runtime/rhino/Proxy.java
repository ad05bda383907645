// Stand-in for Titanium's Rhino proxy: the script object of a Java KrollProxy. Each prototype class
// has one shared instance that holds its methods; every other instance stands for one Java proxy
// and inherits from the shared one.
package org.appcelerator.kroll.runtime.rhino;

import org.appcelerator.kroll.KrollProxySupport;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.Scriptable;

public abstract class Proxy extends IdScriptableObject
{
	protected boolean isModule;
	KrollProxySupport proxy;

	public Proxy()
	{
		setParentScope(RhinoRuntime.getGlobalScope());
	}

	public KrollProxySupport getProxy()
	{
		return proxy;
	}

	public Scriptable getRhinoObject()
	{
		return this;
	}

	protected KrollProxySupport createProxy(String creationUrl, Object[] creationArgs)
	{
		return null;
	}

	protected Class<? extends Proxy> getParent()
	{
		return null;
	}

	protected int getMaxPrototypeId()
	{
		return 0;
	}

	@Override
	public Scriptable getPrototype()
	{
		return getObjectPrototype(this);
	}

	/**
	 * Makes a new object of this prototype class and its Java proxy from the script arguments.
	 */
	public Object jsConstructor(Scriptable scope, Object[] args)
	{
		try {
			Object[] creationArgs = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				creationArgs[i] = TypeConverter.jsObjectToJavaObject(args[i], scope);
			}
			Proxy object = getClass().getDeclaredConstructor().newInstance();
			object.proxy = object.createProxy(null, creationArgs);
			return object;
		} catch (Throwable t) {
			throw Context.throwAsScriptRuntimeEx(t);
		}
	}

	public void setProperty(String name, Object value)
	{
		proxy.setProperty(name, TypeConverter.jsObjectToJavaObject(value, this));
	}

	/**
	 * Tells a native view of a changed property; the stand-in host has none to tell.
	 */
	public void onPropertyChanged(String name, Object value)
	{
	}

	/**
	 * Instance properties are read and written with the object they were asked of.
	 */
	protected Object getInstanceIdValue(int id, Scriptable start)
	{
		return super.getInstanceIdValue(id);
	}

	@Override
	protected final Object getInstanceIdValue(int id)
	{
		return getInstanceIdValue(id, this);
	}

	protected void setInstanceIdValue(int id, Scriptable start, Object value)
	{
		super.setInstanceIdValue(id, value);
	}

	@Override
	protected final void setInstanceIdValue(int id, Object value)
	{
		setInstanceIdValue(id, this, value);
	}
}
