/*
 * Exposes DBProxy's database methods to Rhino JavaScript as prototype functions with numeric ids.
 * findPrototypeId maps a property name to an id, initPrototypeId registers the function with its
 * name and arity, and execIdCall dispatches each call by id to a wrapper. Each wrapper unwraps the
 * receiver to its DBProxy, converts the first argument to a Java string, calls the matching
 * DBProxy method and converts any result back. A static field holds one shared prototype, set by
 * the first exact instance constructed and cleared by dispose, and any Java exception in a wrapper
 * is rethrown to the script as a runtime error.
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

public class DBProxyPrototype extends TiViewProxyPrototype {
	private static final String TAG = "DBProxyPrototype";
	/**
	 * Shared prototype that every other instance of this class chains to; null until one is
	 * constructed or after dispose.
	 */
	private static DBProxyPrototype dBProxyPrototype;
	private static final boolean DBG = TiConfig.LOGD;
	public static DBProxyPrototype getProxyPrototype() {
		return dBProxyPrototype;
	}

	/**
	 * Clearing the field lets the next exact DBProxyPrototype constructed become the shared
	 * prototype again.
	 */
	public static void dispose()
	{
		if (DBG) {
			Log.d(TAG, "dispose()");
		}
		dBProxyPrototype = null;
	}

	public DBProxyPrototype() {
		super();
		// The class equality check keeps subclass instances out of the shared slot; only the first
		// exact instance claims it and registers its class with the generated bindings.
		if (dBProxyPrototype == null && getClass().equals(DBProxyPrototype.class)) {
			dBProxyPrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
	}

	/**
	 * The shared prototype chains up to the view proxy prototype, while any other instance chains
	 * to the shared one, so property lookups reach these methods.
	 */
	public Scriptable getPrototype() {
		if (this == dBProxyPrototype) {
			return TiViewProxyPrototype.getProxyPrototype();
		} else {
			return dBProxyPrototype;
		}
	}

	protected Class<? extends Proxy> getParent() {
		return TiViewProxyPrototype.class;
	}

	/**
	 * Creation from script builds a DBProxy through KrollProxy, passing this object's Rhino
	 * wrapper and the script's creation arguments.
	 */
	protected KrollProxySupport createProxy(String creationUrl, Object[] creationArgs) {
		return KrollProxy.createProxy(DBProxy.class, getRhinoObject(), creationArgs, creationUrl);
	}

	public void upgrade(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "upgrade()");
		}

		try {
						DBProxy proxy = (DBProxy) ((Proxy) thisObj).getProxy();
			
			proxy.upgrade();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}
	public Object execute(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "execute()");
		}

		try {
						DBProxy proxy = (DBProxy) ((Proxy) thisObj).getProxy();
			// Only args[0] is read, so extra arguments are ignored, and a missing one fails before
			// the database is touched.
			if (args.length < 1) {
				throw new IllegalArgumentException("execute: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			String sql = TypeConverter.jsObjectToJavaString(args[0], thisObj);

			// DBProxy.execute returns null unless the first six characters, in any case, spell
			// select, so the script then gets the conversion of null.
			CursorProxy javaResult = proxy.execute(sql);

			return TypeConverter.javaObjectToJsObject(javaResult, this);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
			// Unreached, since throwAsScriptRuntimeEx always throws; the return only satisfies the
			// compiler.
			return Undefined.instance;
		}
	}
	public Object select(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "select()");
		}

		try {
						DBProxy proxy = (DBProxy) ((Proxy) thisObj).getProxy();
			if (args.length < 1) {
				throw new IllegalArgumentException("select: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			String sql = TypeConverter.jsObjectToJavaString(args[0], thisObj);

			CursorProxy javaResult = proxy.select(sql);

			return TypeConverter.javaObjectToJsObject(javaResult, this);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
			return Undefined.instance;
		}
	}
	public void closeDB(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "closeDB()");
		}

		try {
						DBProxy proxy = (DBProxy) ((Proxy) thisObj).getProxy();
			
			proxy.closeDB();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}
	public void rawExecSQL(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "rawExecSQL()");
		}

		try {
						DBProxy proxy = (DBProxy) ((Proxy) thisObj).getProxy();
			if (args.length < 1) {
				throw new IllegalArgumentException("rawExecSQL: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			String sql = TypeConverter.jsObjectToJavaString(args[0], thisObj);

			
			proxy.rawExecSQL(sql);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}
	public void executeSQL(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "executeSQL()");
		}

		try {
						DBProxy proxy = (DBProxy) ((Proxy) thisObj).getProxy();
			if (args.length < 1) {
				throw new IllegalArgumentException("executeSQL: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			String sql = TypeConverter.jsObjectToJavaString(args[0], thisObj);

			
			proxy.executeSQL(sql);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}
	public void close(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "close()");
		}

		try {
						DBProxy proxy = (DBProxy) ((Proxy) thisObj).getProxy();
			
			proxy.close();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	private static final String CLASS_TAG = "DBProxy";

	/**
	 * These ids are shared by findPrototypeId, initPrototypeId and execIdCall, and
	 * MAX_PROTOTYPE_ID equals the highest of them.
	 */
	private static final int Id_constructor = 1;
	private static final int Id_upgrade = 2;
	private static final int Id_execute = 3;
	private static final int Id_select = 4;
	private static final int Id_closeDB = 5;
	private static final int Id_rawExecSQL = 6;
	private static final int Id_executeSQL = 7;
	private static final int Id_close = 8;

	public static final int MAX_PROTOTYPE_ID = 8;
	public static final int MAX_INSTANCE_ID = -1;

	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}

	/**
	 * Picks a candidate by length and, where lengths collide, by first letter, then confirms the
	 * full name; for example "execute" has length 7 and starts with 'e', giving 3, while "cancel"
	 * has length 6, gets "select" as its candidate, fails the comparison and returns 0.
	 */
	protected int findPrototypeId(String s) {
		int id = 0;
		String X = null;
		switch (s.length()) {
		case 5: X="close";id=Id_close; break;
		case 6: X="select";id=Id_select; break;
		case 7:
			switch (s.charAt(0)) {
			case 'c': X="closeDB";id=Id_closeDB; break;
			case 'e': X="execute";id=Id_execute; break;
			case 'u': X="upgrade";id=Id_upgrade; break;
			}
			break;
		case 10:
			switch (s.charAt(0)) {
			case 'e': X="executeSQL";id=Id_executeSQL; break;
			case 'r': X="rawExecSQL";id=Id_rawExecSQL; break;
			}
			break;
		case 11: X="constructor";id=Id_constructor; break;
		}
		// The identity test short-circuits before the full equals check; 0 means the name is none
		// of these methods.
		if (X!=null && X!=s && !X.equals(s)) id = 0;
		return id;
	}

	/**
	 * The arity set here matches how many arguments each wrapper reads.
	 */
	protected void initPrototypeId(int id)
	{
		String s;
		int arity;
		switch (id) {
		case Id_constructor: arity=0; s="constructor"; break;
		case Id_upgrade: arity=0; s="upgrade"; break;
		case Id_execute: arity=1; s="execute"; break;
		case Id_select: arity=1; s="select"; break;
		case Id_closeDB: arity=0; s="closeDB"; break;
		case Id_rawExecSQL: arity=1; s="rawExecSQL"; break;
		case Id_executeSQL: arity=1; s="executeSQL"; break;
		case Id_close: arity=0; s="close"; break;
		// Ids outside this class's set go to the parent prototype.
		default: super.initPrototypeId(id); return;
		}
		initPrototypeMethod(CLASS_TAG, id, s, arity);
	}

	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		// Functions tagged by another class belong to a parent prototype and are handled there.
		if (! f.hasTag(CLASS_TAG) ) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		// Walks the receiver's prototype chain to the first DBProxyPrototype, which the wrappers
		// cast to Proxy to reach the DBProxy; if none is found thisObj becomes null, the wrapper's
		// call fails inside its try block and the failure surfaces as a script error.
		while(thisObj != null && !(thisObj instanceof DBProxyPrototype)) {
			thisObj = thisObj.getPrototype();
		}
		Object r;
		int id = f.methodId();
		switch (id) {
		case Id_constructor: r = jsConstructor(scope, args); break;
		case Id_upgrade: upgrade(cx, thisObj, args); r=Undefined.instance;  break;
		case Id_execute: r = execute(cx, thisObj, args); break;
		case Id_select: r = select(cx, thisObj, args); break;
		case Id_closeDB: closeDB(cx, thisObj, args); r=Undefined.instance;  break;
		case Id_rawExecSQL: rawExecSQL(cx, thisObj, args); r=Undefined.instance;  break;
		case Id_executeSQL: executeSQL(cx, thisObj, args); r=Undefined.instance;  break;
		case Id_close: close(cx, thisObj, args); r=Undefined.instance;  break;
		default: throw new IllegalArgumentException(String.valueOf(id));
		}
		return r;
	}

	@Override
	public String getClassName() {
		return CLASS_TAG;
	}

}
