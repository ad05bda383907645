// Stand-in for Titanium's Rhino TypeConverter: values between script and Java.
package org.appcelerator.kroll.runtime.rhino;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.KrollProxySupport;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public class TypeConverter
{
	public static String jsObjectToJavaString(Object value, Scriptable scope)
	{
		return value == null || value instanceof Undefined ? null : ScriptRuntime.toString(value);
	}

	public static int jsObjectToJavaInt(Object value, Scriptable scope)
	{
		return ScriptRuntime.toInt32(value);
	}

	/**
	 * Objects become HashMaps, arrays Object[], whole numbers Integers and other numbers Doubles,
	 * functions KrollFunctions and proxies their Java proxy.
	 */
	public static Object jsObjectToJavaObject(Object value, Scriptable scope)
	{
		if (value == null || value instanceof Undefined) {
			return null;
		} else if (value instanceof Proxy) {
			return ((Proxy) value).getProxy();
		} else if (value instanceof Wrapper) {
			return ((Wrapper) value).unwrap();
		} else if (value instanceof Function) {
			return toKrollFunction((Function) value);
		} else if (value instanceof NativeArray) {
			NativeArray array = (NativeArray) value;
			Object[] items = new Object[(int) array.getLength()];
			for (int i = 0; i < items.length; i++) {
				items[i] = jsObjectToJavaObject(array.get(i, array), scope);
			}
			return items;
		} else if (value instanceof Scriptable) {
			Scriptable object = (Scriptable) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Object id : object.getIds()) {
				String key = id.toString();
				map.put(key, jsObjectToJavaObject(ScriptRuntime.getObjectElem(object, key, Context.getCurrentContext()), scope));
			}
			return map;
		} else if (value instanceof Number) {
			double number = ((Number) value).doubleValue();
			return number == (int) number ? (Object) (int) number : (Object) number;
		} else if (value instanceof CharSequence) {
			return value.toString();
		}
		return value;
	}

	/**
	 * A Java proxy becomes an object of its bound prototype class, maps become script objects.
	 */
	public static Object javaObjectToJsObject(Object value, Scriptable scope)
	{
		if (value instanceof KrollProxySupport) {
			KrollProxySupport proxy = (KrollProxySupport) value;
			if (proxy.getKrollObject() == null) {
				Class<? extends Proxy> prototypeClass = KrollBindings.getExternalBinding(proxy.getClass().getName());
				KrollBindings.getProxyBinding(Context.getCurrentContext(), scope, proxy.getClass().getName(), prototypeClass);
				try {
					Proxy object = prototypeClass.getDeclaredConstructor().newInstance();
					object.proxy = proxy;
					proxy.setKrollObject(object);
				} catch (ReflectiveOperationException e) {
					throw new IllegalArgumentException("Unable to bind " + proxy.getClass().getName(), e);
				}
			}
			return proxy.getKrollObject();
		} else if (value instanceof Map) {
			Scriptable object = Context.getCurrentContext().newObject(RhinoRuntime.getGlobalScope());
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				object.put(entry.getKey().toString(), object, javaObjectToJsObject(entry.getValue(), scope));
			}
			return object;
		}
		// A Java array is handed back unchanged in this stub; Titanium's converter turns it into a
		// script array.
		return value;
	}

	private static KrollFunction toKrollFunction(final Function function)
	{
		return new KrollFunction() {
			@Override
			public void callAsync(final Scriptable thisObj, final HashMap args)
			{
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run()
					{
						Context cx = RhinoRuntime.enter();
						try {
							Scriptable scope = RhinoRuntime.getGlobalScope();
							function.call(cx, scope, thisObj == null ? scope : thisObj,
								new Object[] { javaObjectToJsObject(args, scope) });
						} finally {
							Context.exit();
						}
					}
				});
			}
		};
	}
}
