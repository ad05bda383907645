/*
 * Lets scripts call the ExampleProxy type through Rhino's id-based method dispatch.
 * findPrototypeId turns a method name into a numeric id, initPrototypeId registers that id's name
 * and arity under CLASS_TAG, and execIdCall sends each call carrying that tag to its wrapper
 * method; every other id and tag is handed to the TiViewProxyPrototype parent. Each wrapper
 * unwraps the ExampleProxy held by the receiving Proxy, converts its script arguments, and turns
 * any failure into a script runtime exception. The first instance of exactly this class becomes
 * the shared prototype, held in a static field until dispose clears it.
 */
package com.dralevo.sql;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.appcelerator.titanium.proxy.TiViewProxyPrototype;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Rhino prototype that maps script method names onto ExampleProxy calls. One instance is kept as
 * the shared prototype.
 */
public class ExampleProxyPrototype extends TiViewProxyPrototype
{
	private static final String CLASS_TAG = "ExampleProxy";
	private final static String TAG = "ExampleProxyPrototype";
	private static final boolean DBG = TiConfig.LOGD;

	/**
	 * Set by the first constructor call of exactly this class and cleared by dispose;
	 * getProxyPrototype returns null before that and after dispose.
	 */
	private static ExampleProxyPrototype exampleProxyPrototype;

	public static ExampleProxyPrototype getProxyPrototype() {
		return exampleProxyPrototype;
	}

	public static void dispose() {
		if (DBG) {
			Log.d(TAG, "dispose()");
		}
		exampleProxyPrototype = null;
	}

	public ExampleProxyPrototype() {
		// Subclass instances never take the slot, and later instances leave the first one in
		// place.
		if (exampleProxyPrototype == null && this.getClass().equals(ExampleProxyPrototype.class)) {
			exampleProxyPrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(this.getClass());
		}
	}

	@Override
	public Scriptable getPrototype() {
		// The shared instance links to the parent's shared prototype, and any other instance links
		// to the shared one, giving the chain instance, ExampleProxyPrototype,
		// TiViewProxyPrototype.
		if (this == exampleProxyPrototype) {
			return TiViewProxyPrototype.getProxyPrototype();
		} else {
			return exampleProxyPrototype;
		}
	}

	@Override
	protected Class<? extends Proxy> getParent() {
		return TiViewProxyPrototype.class;
	}

	@Override
	protected KrollProxySupport createProxy(String creationUrl, Object[] creationArgs) {
		return KrollProxy.createProxy(ExampleProxy.class, getRhinoObject(), creationArgs, creationUrl);
	}

	public void printMessage(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "printMessage()");
		}
		try {
			// If the receiver does not wrap an ExampleProxy, the cast fails and the catch below
			// reports it to the script.
			ExampleProxy proxyObj = (ExampleProxy) ((Proxy) thisObj).getProxy();
			// Arguments after the first are ignored.
			if (args.length < 1) {
				throw new IllegalArgumentException("printMessage: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			String message = TypeConverter.jsObjectToJavaString(args[0], thisObj);
			proxyObj.printMessage(message);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public void setMessage(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "setMessage()");
		}
		try {
			ExampleProxy proxyObj = (ExampleProxy) ((Proxy) thisObj).getProxy();
			if (args.length < 1) {
				throw new IllegalArgumentException("setMessage: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			String message = TypeConverter.jsObjectToJavaString(args[0], thisObj);
			proxyObj.setMessage(message);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public Object getMessage(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "getMessage()");
		}
		// Context.throwAsScriptRuntimeEx always throws, so this default only satisfies the
		// compiler, and the return is reached only on success.
		Object result = Undefined.instance;
		try {
			ExampleProxy proxyObj = (ExampleProxy) ((Proxy) thisObj).getProxy();
			result = proxyObj.getMessage();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
		return result;
	}

	// Method Binding support

	private static final int
		Id_constructor = 1,
		Id_printMessage = 2,
		Id_setMessage = 3,
		Id_getMessage = 4,
		MAX_PROTOTYPE_ID = 4;

	@Override
	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}

	@Override
	protected int findPrototypeId(String s) {
		// Narrows by length, and for length 10 also by first letter, to one candidate name, then
		// checks it. For example, "setMessage" gives 3, "setMessagx" gives 0 because the equality
		// check fails, and a 9-letter name gives 0 because it has no candidate.
		int id = 0;
		String X = null;
		switch (s.length()) {
			case 10 : switch (s.charAt(0)) {
				case 'g': X="getMessage";id=Id_getMessage; break;
				case 's': X="setMessage";id=Id_setMessage; break;
			} break;
			case 11 : X="constructor";id=Id_constructor; break;
			case 12 : X="printMessage";id=Id_printMessage; break;
		}
		// The reference test passes at once for the interned literal, and equals handles any other
		// string with the same text.
		if (X!=null && X!=s && !X.equals(s)) id = 0;
		return id;
	}

	@Override
	protected void initPrototypeId(int id) {
		String name;
		int arity;
		switch (id) {
			// The arity becomes the script function's length.
			case Id_constructor: arity=0; name="constructor"; break;
			case Id_printMessage: arity=1; name="printMessage"; break;
			case Id_setMessage: arity=1; name="setMessage"; break;
			case Id_getMessage: arity=0; name="getMessage"; break;
			default: super.initPrototypeId(id); return;
		}
		initPrototypeMethod(CLASS_TAG, id, name, arity);
	}

	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		// Functions that the parent registered carry another tag.
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		// Walks the receiver's prototype chain up to the first ExampleProxyPrototype instance,
		// which the wrappers then take as their receiver.
		while (thisObj != null && !(thisObj instanceof ExampleProxyPrototype)) {
			thisObj = thisObj.getPrototype();
		}
		int id = f.methodId();
		switch (id) {
			case Id_constructor:
				return jsConstructor(scope, args);
			case Id_printMessage:
				printMessage(cx, thisObj, args);
				return Undefined.instance;
			case Id_setMessage:
				setMessage(cx, thisObj, args);
				return Undefined.instance;
			case Id_getMessage:
				return getMessage(cx, thisObj, args);
		}
		// Only ids 1 to 4 are registered under this tag.
		throw new IllegalArgumentException(String.valueOf(id));
	}

	public String getClassName() {
		return CLASS_TAG;
	}
}
