/*
 * Exposes the Java module DmariesqlandroidModule to Rhino JavaScript. Each method name is turned
 * into an id by findPrototypeId, installed with its arity by initPrototypeId, and run through
 * execIdCall. The instance properties Example, DB and Cursor are resolved by findInstanceIdInfo
 * and read lazily through getInstanceIdValue. The first instance of exactly this class is kept in
 * a static field as the shared prototype until dispose clears it. Calls walk the JavaScript
 * prototype chain up to an instance of this class before using its cached API references.
 */
package com.dralevo.sql;

import org.appcelerator.kroll.KrollModulePrototype;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollBindings;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.ProxyFactory;
import org.appcelerator.kroll.runtime.rhino.RhinoRuntime;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class DmariesqlandroidModulePrototype extends KrollModulePrototype
{
	private static final String TAG = "DmariesqlandroidModulePrototype";
	
	private static final String CLASS_TAG = "DmariesqlandroidModule";

	/**
	 * These must equal the highest id in each numbering: 6 (Id_createExample) for methods and 3
	 * (Id_Cursor) for instance properties. Ids start at 1 because 0 means "not found".
	 */
	public static final int MAX_PROTOTYPE_ID = 6;
	public static final int MAX_INSTANCE_ID = 3;
	private static final int ISTART = 0;
	/**
	 * Instance property ids (Example 1, DB 2, Cursor 3) are numbered separately from the method
	 * ids below, so the two sets of values overlap.
	 */
	private static final int Id_Example = ISTART + 1;
	private static final int Id_DB = ISTART + 2;
	private static final int Id_Cursor = ISTART + 3;
	private static final int Id_constructor = 1;
	private static final int Id_open = 2;
	private static final int Id_openDB = 3;
	private static final int Id_createCursor = 4;
	private static final int Id_createDB = 5;
	private static final int Id_createExample = 6;

	private static final boolean DBG = TiConfig.LOGD;

	// prototype instance
	private static DmariesqlandroidModulePrototype dmariesqlandroidModulePrototype;
	// API reference holders
	private Object API_Example = null;
	/**
	 * Holds the cached JavaScript bindings for the DB and Cursor properties. They are filled
	 * lazily by getInstanceIdValue, or replaced by setInstanceIdValue when it is given a Proxy.
	 */
	private Object API_DB = null;
	private Object API_Cursor = null;

	// MARK: Constructor
	public DmariesqlandroidModulePrototype()
	{
		// the first instance of exactly this class becomes the shared prototype
		if (dmariesqlandroidModulePrototype == null && getClass().equals(DmariesqlandroidModulePrototype.class)) {
			dmariesqlandroidModulePrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
		isModule = true;
	}

	public static DmariesqlandroidModulePrototype getProxyPrototype()
	{
		return dmariesqlandroidModulePrototype;
	}

	public static void dispose()
	{
		if (DBG) {
			Log.d(TAG, "dispose()");
		}
		dmariesqlandroidModulePrototype = null;
	}

	@Override
	public Scriptable getPrototype()
	{
		// The shared instance chains to the base module prototype, and every other instance chains
		// to the shared one. After dispose, non-shared instances return null here.
		return this == dmariesqlandroidModulePrototype ? KrollModulePrototype.getProxyPrototype() : dmariesqlandroidModulePrototype;
	}

	protected Class<? extends Proxy> getParent()
	{
		return KrollModulePrototype.class;
	}
	
	protected KrollProxySupport createProxy(String creationUrl, Object[] creationArguments)
	{
		// Builds the Java-side DmariesqlandroidModule bound to this Rhino object and passes the
		// creation arguments through to it.
		return KrollProxy.createProxy(DmariesqlandroidModule.class, getRhinoObject(), creationArguments, creationUrl);
	}

	// MARK: Methods
	public Object open(Context ctx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "open()");
		}
		Object rv = null;
		try {
			// execIdCall has already walked thisObj up to a DmariesqlandroidModulePrototype. If no
			// such object was found, thisObj is null and the cast fails inside the try.
			DmariesqlandroidModule proxy = (DmariesqlandroidModule) ((Proxy) thisObj).getProxy();
			// Fewer than two arguments is an error, while any extra arguments are ignored. Each
			// argument is converted to a Java String using thisObj as the scope.
			if (args.length < 2) {
				throw new IllegalArgumentException("open: Invalid number of arguments. Expected 2 but got "
					+ args.length);
			}
			String db = TypeConverter.jsObjectToJavaString(args[0], thisObj);
			String password = TypeConverter.jsObjectToJavaString(args[1], thisObj);
			DBProxy javaRv = proxy.open(db, password);
			// The DBProxy returned by the module is wrapped as a JavaScript object before it goes
			// back to the script.
			rv = TypeConverter.javaObjectToJsObject(javaRv, this);
		} catch (Throwable t) {
			// Any Java failure, including a failed argument check, is rethrown as a JavaScript
			// exception. The call never returns normally, so the Undefined assignment only
			// satisfies the compiler.
			Context.throwAsScriptRuntimeEx(t);
			rv = Undefined.instance;
		}
		return rv;
	}

	/**
	 * Takes the same path as open, including the argument checks and error handling, but delegates
	 * to the module's openDB.
	 */
	public Object openDB(Context ctx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "openDB()");
		}
		Object rv = null;
		try {
			DmariesqlandroidModule proxy = (DmariesqlandroidModule) ((Proxy) thisObj).getProxy();
			if (args.length < 2) {
				throw new IllegalArgumentException("openDB: Invalid number of arguments. Expected 2 but got "
					+ args.length);
			}
			String db = TypeConverter.jsObjectToJavaString(args[0], thisObj);
			String password = TypeConverter.jsObjectToJavaString(args[1], thisObj);
			DBProxy javaRv = proxy.openDB(db, password);
			rv = TypeConverter.javaObjectToJsObject(javaRv, this);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
			rv = Undefined.instance;
		}
		return rv;
	}

	// MARK: Prototype Init
	protected int getMaxPrototypeId()
	{
		return MAX_PROTOTYPE_ID;
	}

	protected int findPrototypeId(String name)
	{
		int id = 0;
		String s = null;
		// The name's length picks the single candidate for that length, and an exact comparison
		// follows. For example, "openXY" has length 6 and is matched to "openDB", which fails the
		// comparison, so the result is 0. A length with no case also gives 0.
		switch (name.length()) {
			case 4:
				s = "open";
				id = Id_open;
				break;
			case 6:
				s = "openDB";
				id = Id_openDB;
				break;
			case 8:
				s = "createDB";
				id = Id_createDB;
				break;
			case 11:
				s = "constructor";
				id = Id_constructor;
				break;
			case 12:
				s = "createCursor";
				id = Id_createCursor;
				break;
			case 13:
				s = "createExample";
				id = Id_createExample;
				break;
		}
		// The identity test is a quick check before equals, which decides the result.
		if (s != null && s != name && !s.equals(name)) {
			id = 0;
		}
		return id;
	}

	@Override
	protected void initPrototypeId(int id)
	{
		// The arity becomes the JavaScript function's declared length, so open and openDB report
		// 2.
		int arity = 0;
		String s = null;
		switch (id) {
			case Id_constructor:
				arity = 0;
				s = "constructor";
				break;
			case Id_open:
				arity = 2;
				s = "open";
				break;
			case Id_openDB:
				arity = 2;
				s = "openDB";
				break;
			case Id_createCursor:
				arity = 1;
				s = "createCursor";
				break;
			case Id_createDB:
				arity = 1;
				s = "createDB";
				break;
			case Id_createExample:
				arity = 1;
				s = "createExample";
				break;
			default:
				// The superclass installs any id not listed here.
				super.initPrototypeId(id);
				return;
		}
		initPrototypeMethod(CLASS_TAG, id, s, arity);
	}

	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		// Functions tagged by another class, such as the base module's, are run by the superclass.
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		// The walk lets a script object that inherits from the module still reach the module
		// instance.
		while (thisObj != null && !(thisObj instanceof DmariesqlandroidModulePrototype)) {
			thisObj = thisObj.getPrototype();
		}
		int id = f.methodId();
		switch (id) {
			case Id_constructor: {
				return jsConstructor(scope, args);
			}
			case Id_open: {
				return open(cx, thisObj, args);
			}
			case Id_openDB: {
				return openDB(cx, thisObj, args);
			}
			case Id_createCursor: {
				// Each create method builds a new proxy by its fully qualified class name, passing
				// the script arguments on as creation arguments.
				return ProxyFactory.createRhinoProxy(cx, scope, "com.dralevo.sql.CursorProxy", args);
			}
			case Id_createDB: {
				return ProxyFactory.createRhinoProxy(cx, scope, "com.dralevo.sql.DBProxy", args);
			}
			case Id_createExample: {
				return ProxyFactory.createRhinoProxy(cx, scope, "com.dralevo.sql.ExampleProxy", args);
			}
		}
		// An id that carries this class's tag but has no case here is rejected, with the id as the
		// message.
		throw new IllegalArgumentException(String.valueOf(id));
	}

	protected int getMaxInstanceId()
	{
		return MAX_INSTANCE_ID;
	}

	protected int findInstanceIdInfo(String s)
	{
		String name = null;
		int id = 0;
		int s_length = s.length();
		// "DB" is matched character by character and sets no name, so the later equals check is
		// skipped. Cursor (length 6) and Example (length 7) use the length-then-compare path
		// instead.
		if (s_length == 2) {
			if (s.charAt(0) == 'D') {
				if (s.charAt(1) == 'B') {
					id = Id_DB;
				}
			}
		} else if (s_length == 6) {
			name = "Cursor";
			id = Id_Cursor;
		} else if (s_length == 7) {
			name = "Example";
			id = Id_Example;
		}
		if (name != null && name != s && !name.equals(s)) {
			id = 0;
		}
		// instanceIdInfo packs the PERMANENT attribute together with the id into one int.
		if (id != 0) {
			// Every instance property is permanent.
			id = instanceIdInfo(PERMANENT, id);
		}
		return id;
	}

	protected String getInstanceIdName(int id)
	{
		String s = null;
		switch (id) {
			case Id_Example:
				s = "Example";
				break;
			case Id_DB:
				s = "DB";
				break;
			case Id_Cursor:
				s = "Cursor";
				break;
			default:
				throw new IllegalArgumentException(String.valueOf(id));
		}
		return s;
	}

	protected Object getInstanceIdValue(int id, Scriptable thisObj)
	{
		// If no module instance is found on the chain, this instance's cache is used.
		DmariesqlandroidModulePrototype proxy = this;
		while (thisObj != null && !(thisObj instanceof DmariesqlandroidModulePrototype)) {
			thisObj = thisObj.getPrototype();
		}
		if (thisObj instanceof DmariesqlandroidModulePrototype) {
			proxy = (DmariesqlandroidModulePrototype) thisObj;
		}
		switch (id) {
			case Id_Example: {
				// The binding is looked up once in the global scope and cached on the instance
				// that was found, and later reads return the cached object. Example and Cursor
				// work the same way.
				if (proxy.API_Example == null) {
					Context cx = Context.getCurrentContext();
					Scriptable s = RhinoRuntime.getGlobalScope();
					proxy.API_Example = KrollBindings.getProxyBinding(cx, s, "com.dralevo.sql.ExampleProxy",
						ExampleProxyPrototype.class);
				}
				return proxy.API_Example;
			}
			case Id_DB: {
				if (proxy.API_DB == null) {
					Context cx = Context.getCurrentContext();
					Scriptable s = RhinoRuntime.getGlobalScope();
					proxy.API_DB = KrollBindings.getProxyBinding(cx, s, "com.dralevo.sql.DBProxy",
						DBProxyPrototype.class);
				}
				return proxy.API_DB;
			}
			case Id_Cursor: {
				if (proxy.API_Cursor == null) {
					Context cx = Context.getCurrentContext();
					Scriptable s = RhinoRuntime.getGlobalScope();
					proxy.API_Cursor = KrollBindings.getProxyBinding(cx, s, "com.dralevo.sql.CursorProxy",
						CursorProxyPrototype.class);
				}
				return proxy.API_Cursor;
			}
			default:
				throw new IllegalArgumentException(String.valueOf(id));
		}
	}

	protected void setInstanceIdValue(int id, Scriptable thisObj, Object value)
	{
		Scriptable original = thisObj;
		DmariesqlandroidModulePrototype proxy = this;
		while (thisObj != null && !(thisObj instanceof DmariesqlandroidModulePrototype)) {
			thisObj = thisObj.getPrototype();
		}
		if (thisObj instanceof DmariesqlandroidModulePrototype) {
			proxy = (DmariesqlandroidModulePrototype) thisObj;
		}
		switch (id) {
			case Id_Example:
				// A Proxy value replaces the cached binding. Any other value is defined as a
				// property on the original thisObj with EMPTY attributes, not on the instance that
				// was found. DB and Cursor follow the same rule.
				if (value instanceof Proxy) {
					proxy.API_Example = value;
				} else {
					defineProperty(original, "Example", value, EMPTY);
				}
				return;
			case Id_DB:
				if (value instanceof Proxy) {
					proxy.API_DB = value;
				} else {
					defineProperty(original, "DB", value, EMPTY);
				}
				return;
			case Id_Cursor:
				if (value instanceof Proxy) {
					proxy.API_Cursor = value;
				} else {
					defineProperty(original, "Cursor", value, EMPTY);
				}
				return;
			default:
				throw new IllegalArgumentException(String.valueOf(id));
		}
	}

	public String getClassName()
	{
		return CLASS_TAG;
	}
}
