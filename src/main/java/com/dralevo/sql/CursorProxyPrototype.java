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
 * Rhino prototype that maps script method names and the length property onto CursorProxy calls.
 * One instance is kept as the shared prototype.
 */
public class CursorProxyPrototype extends TiViewProxyPrototype
{
	private static final String CLASS_TAG = "CursorProxy";
	private final static String TAG = "CursorProxyPrototype";
	private static final boolean DBG = TiConfig.LOGD;

	private static CursorProxyPrototype cursorProxyPrototype;

	public static CursorProxyPrototype getProxyPrototype() {
		return cursorProxyPrototype;
	}

	/**
	 * Clears the shared prototype so the next instance built registers again.
	 */
	public static void dispose() {
		if (DBG) {
			Log.d(TAG, "dispose()");
		}
		cursorProxyPrototype = null;
	}

	/**
	 * Only the first instance of exactly this class registers itself. Subclass instances and later
	 * instances never replace it.
	 */
	public CursorProxyPrototype() {
		// Register this prototype class so that other prototypes can extend it.
		if (cursorProxyPrototype == null && this.getClass().equals(CursorProxyPrototype.class)) {
			cursorProxyPrototype = this;

			// This is what allows extensions of this prototype to actually be
			// registered with Rhino's class initializers.
			KrollGeneratedBindings.registerUsedPrototypeClass(this.getClass());
		}
	}

	/**
	 * The registered instance chains up to the TiViewProxy prototype, and every other instance
	 * chains to the registered one.
	 */
	@Override
	public Scriptable getPrototype() {
		if (this == cursorProxyPrototype) {
			return TiViewProxyPrototype.getProxyPrototype();
		} else {
			return cursorProxyPrototype;
		}
	}

	@Override
	protected Class<? extends Proxy> getParent() {
		return TiViewProxyPrototype.class;
	}

	@Override
	protected KrollProxySupport createProxy(String creationUrl, Object[] creationArgs) {
		// Script-side creation yields a CursorProxy built from the creation arguments.
		return KrollProxy.createProxy(CursorProxy.class, getRhinoObject(), creationArgs, creationUrl);
	}

	/**
	 * Each wrapper below catches any Throwable and rethrows it as a script runtime error. That
	 * includes a failed cast when thisObj doesn't hold a CursorProxy, and any exception from the
	 * cursor. Debug logging only happens when TiConfig.LOGD is set.
	 */
	public void moveToNext(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "moveToNext()");
		}
		try {
			// Extract proxy from the thisObject and cast it to the appropriate type.
			CursorProxy proxyObj = (CursorProxy) ((Proxy) thisObj).getProxy();
			// Call the method on the proxy.
			proxyObj.moveToNext();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public Object fieldByNumber(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "fieldByNumber()");
		}
		Object result = Undefined.instance;
		try {
			// Extract proxy from the thisObject and cast it to the appropriate type.
			CursorProxy proxyObj = (CursorProxy) ((Proxy) thisObj).getProxy();
			// Convert value to Java data type.
			if (args.length < 1) {
				 throw new IllegalArgumentException("fieldByNumber: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			// The script value is converted to an int column index before reaching the cursor.
			int number = TypeConverter.jsObjectToJavaInt(args[0], thisObj);
			// Call the method on the proxy.
			String javaResult = proxyObj.fieldByNumber(number);
			// Convert the return value to a JS result (if necessary).
			result = javaResult;
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
		return result;
	}

	public void moveToLast(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "moveToLast()");
		}
		try {
			// Extract proxy from the thisObject and cast it to the appropriate type.
			CursorProxy proxyObj = (CursorProxy) ((Proxy) thisObj).getProxy();
			// Call the method on the proxy.
			proxyObj.moveToLast();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public Object isValidRow(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "isValidRow()");
		}
		Object result = Undefined.instance;
		try {
			// Extract proxy from the thisObject and cast it to the appropriate type.
			CursorProxy proxyObj = (CursorProxy) ((Proxy) thisObj).getProxy();
			// Call the method on the proxy.
			boolean javaResult = proxyObj.isValidRow();
			// Convert the return value to a JS result (if necessary).
			result = javaResult;
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
		return result;
	}

	public void previous(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "previous()");
		}
		try {
			// Extract proxy from the thisObject and cast it to the appropriate type.
			CursorProxy proxyObj = (CursorProxy) ((Proxy) thisObj).getProxy();
			// Call the method on the proxy.
			proxyObj.previous();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public Object getField(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "getField()");
		}
		Object result = Undefined.instance;
		try {
			// Extract proxy from the thisObject and cast it to the appropriate type.
			CursorProxy proxyObj = (CursorProxy) ((Proxy) thisObj).getProxy();
			// Convert value to Java data type.
			if (args.length < 1) {
				 throw new IllegalArgumentException("getField: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			int number = TypeConverter.jsObjectToJavaInt(args[0], thisObj);
			// Call the method on the proxy.
			String javaResult = proxyObj.getField(number);
			// Convert the return value to a JS result (if necessary).
			result = javaResult;
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
		return result;
	}

	public void closeCursor(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "closeCursor()");
		}
		try {
			// Extract proxy from the thisObject and cast it to the appropriate type.
			CursorProxy proxyObj = (CursorProxy) ((Proxy) thisObj).getProxy();
			// Call the method on the proxy.
			proxyObj.closeCursor();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public void next(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "next()");
		}
		try {
			// Extract proxy from the thisObject and cast it to the appropriate type.
			CursorProxy proxyObj = (CursorProxy) ((Proxy) thisObj).getProxy();
			// Call the method on the proxy.
			proxyObj.next();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public void moveToFirst(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "moveToFirst()");
		}
		try {
			// Extract proxy from the thisObject and cast it to the appropriate type.
			CursorProxy proxyObj = (CursorProxy) ((Proxy) thisObj).getProxy();
			// Call the method on the proxy.
			proxyObj.moveToFirst();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public Object rowCount(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "rowCount()");
		}
		Object result = Undefined.instance;
		try {
			// Extract proxy from the thisObject and cast it to the appropriate type.
			CursorProxy proxyObj = (CursorProxy) ((Proxy) thisObj).getProxy();
			// Call the method on the proxy.
			int javaResult = proxyObj.rowCount();
			// Convert the return value to a JS result (if necessary).
			result = javaResult;
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
		return result;
	}

	public void moveToPrevious(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "moveToPrevious()");
		}
		try {
			// Extract proxy from the thisObject and cast it to the appropriate type.
			CursorProxy proxyObj = (CursorProxy) ((Proxy) thisObj).getProxy();
			// Call the method on the proxy.
			proxyObj.moveToPrevious();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public Object fieldByName(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "fieldByName()");
		}
		Object result = Undefined.instance;
		try {
			// Extract proxy from the thisObject and cast it to the appropriate type.
			CursorProxy proxyObj = (CursorProxy) ((Proxy) thisObj).getProxy();
			// Convert value to Java data type.
			if (args.length < 1) {
				 throw new IllegalArgumentException("fieldByName: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			String name = TypeConverter.jsObjectToJavaString(args[0], thisObj);
			// Call the method on the proxy.
			String javaResult = proxyObj.fieldByName(name);
			// Convert the return value to a JS result (if necessary).
			result = javaResult;
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
		return result;
	}

	public void close(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "close()");
		}
		try {
			// Extract proxy from the thisObject and cast it to the appropriate type.
			CursorProxy proxyObj = (CursorProxy) ((Proxy) thisObj).getProxy();
			// Call the method on the proxy.
			proxyObj.close();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public Object field(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "field()");
		}
		Object result = Undefined.instance;
		try {
			// Extract proxy from the thisObject and cast it to the appropriate type.
			CursorProxy proxyObj = (CursorProxy) ((Proxy) thisObj).getProxy();
			// Convert value to Java data type.
			if (args.length < 1) {
				 throw new IllegalArgumentException("field: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			int number = TypeConverter.jsObjectToJavaInt(args[0], thisObj);
			// Call the method on the proxy.
			String javaResult = proxyObj.field(number);
			// Convert the return value to a JS result (if necessary).
			result = javaResult;
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
		return result;
	}

	public Object getLength(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "getLength()");
		}
		Object result = Undefined.instance;
		try {
			// Extract proxy from the thisObject and cast it to the appropriate type.
			CursorProxy proxyObj = (CursorProxy) ((Proxy) thisObj).getProxy();
			// Call the method on the proxy.
			int javaResult = proxyObj.getLength();
			// Convert the return value to a JS result (if necessary).
			result = javaResult;
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
		return result;
	}

	public Object fieldName(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "fieldName()");
		}
		Object result = Undefined.instance;
		try {
			// Extract proxy from the thisObject and cast it to the appropriate type.
			CursorProxy proxyObj = (CursorProxy) ((Proxy) thisObj).getProxy();
			// Convert value to Java data type.
			if (args.length < 1) {
				 throw new IllegalArgumentException("fieldName: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			int number = TypeConverter.jsObjectToJavaInt(args[0], thisObj);
			// Call the method on the proxy.
			String javaResult = proxyObj.fieldName(number);
			// Convert the return value to a JS result (if necessary).
			result = javaResult;
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
		return result;
	}

	public Object fieldCount(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "fieldCount()");
		}
		Object result = Undefined.instance;
		try {
			// Extract proxy from the thisObject and cast it to the appropriate type.
			CursorProxy proxyObj = (CursorProxy) ((Proxy) thisObj).getProxy();
			// Call the method on the proxy.
			int javaResult = proxyObj.fieldCount();
			// Convert the return value to a JS result (if necessary).
			result = javaResult;
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
		return result;
	}

	public void moveTo(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "moveTo()");
		}
		try {
			// Extract proxy from the thisObject and cast it to the appropriate type.
			CursorProxy proxyObj = (CursorProxy) ((Proxy) thisObj).getProxy();
			// Convert value to Java data type.
			if (args.length < 1) {
				 throw new IllegalArgumentException("moveTo: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			int position = TypeConverter.jsObjectToJavaInt(args[0], thisObj);
			// Call the method on the proxy.
			proxyObj.moveTo(position);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	/**
	 * Backs the length property. Each read walks to the last row and back, so it costs the same as
	 * getLength.
	 */
	public Number getter_length() {
		if (DBG) {
			Log.d(TAG, "get length");
		}
		CursorProxy proxyObj = (CursorProxy) getProxy();
		// Call the method on the proxy.
		int javaResult = proxyObj.getLength();
		// Convert the return value to a JS result (if necessary).
		Number result = javaResult;
		return result;
	}

	// Method Binding support

	private static final int
		/* Method ids for prototype functions */
		Id_constructor = 1,
		Id_moveToNext = 2,
		Id_fieldByNumber = 3,
		Id_moveToLast = 4,
		Id_isValidRow = 5,
		Id_previous = 6,
		Id_getField = 7,
		Id_closeCursor = 8,
		Id_next = 9,
		Id_moveToFirst = 10,
		Id_rowCount = 11,
		Id_moveToPrevious = 12,
		Id_fieldByName = 13,
		Id_close = 14,
		Id_field = 15,
		Id_getLength = 16,
		Id_fieldName = 17,
		Id_fieldCount = 18,
		Id_moveTo = 19,
		/* End of method ids for prototype functions */
		ISTART = 0,
		MAX_PROTOTYPE_ID = 19,
		MAX_INSTANCE_ID = 1,
		/* Method ids for instance properties */
		Id_length = 1;
		/* End of method ids for instance properties */

	@Override
	protected int getMaxPrototypeId() {
		// Ids 1 to 19 are handed out without gaps, and this must equal the highest one, or methods
		// past it are never set up.
		return MAX_PROTOTYPE_ID;
	}

	@Override
	protected int findPrototypeId(String s) {
		// First picks one candidate name by length, and for shared lengths by a single character.
		// For example, "moveToLast" has length 10 and 'L' at index 6. The full compare below then
		// rejects any other string that happens to share that length and character.
		int id = 0;
		String X = null;
		switch (s.length()) {
			case 4 : X="next";id=Id_next; break;
			case 5 : switch (s.charAt(0)) {
				case 'c': X="close";id=Id_close; break;
				case 'f': X="field";id=Id_field; break;
			} break;
			case 6 : X="moveTo";id=Id_moveTo; break;
			case 8 : switch (s.charAt(0)) {
				case 'g': X="getField";id=Id_getField; break;
				case 'p': X="previous";id=Id_previous; break;
				case 'r': X="rowCount";id=Id_rowCount; break;
			} break;
			case 9 : switch (s.charAt(0)) {
				case 'f': X="fieldName";id=Id_fieldName; break;
				case 'g': X="getLength";id=Id_getLength; break;
			} break;
			case 10 : switch (s.charAt(6)) {
				case 'L': X="moveToLast";id=Id_moveToLast; break;
				case 'N': X="moveToNext";id=Id_moveToNext; break;
				case 'd': X="isValidRow";id=Id_isValidRow; break;
				case 'o': X="fieldCount";id=Id_fieldCount; break;
			} break;
			case 11 : switch (s.charAt(2)) {
				case 'e': X="fieldByName";id=Id_fieldByName; break;
				case 'n': X="constructor";id=Id_constructor; break;
				case 'o': X="closeCursor";id=Id_closeCursor; break;
				case 'v': X="moveToFirst";id=Id_moveToFirst; break;
			} break;
			case 13 : X="fieldByNumber";id=Id_fieldByNumber; break;
			case 14 : X="moveToPrevious";id=Id_moveToPrevious; break;
		}
		// The identity check skips the string compare when the same interned literal is passed in.
		if (X!=null && X!=s && !X.equals(s)) id = 0;
		return id;
	}

	@Override
	protected void initPrototypeId(int id) {
		// Arity is the number of arguments each wrapper requires. Ids not listed here belong to
		// the superclass.
		String name;
		int arity;
		switch (id) {
			case Id_constructor: arity=0; name="constructor"; break;
			case Id_moveToNext: arity=0; name="moveToNext"; break;
			case Id_fieldByNumber: arity=1; name="fieldByNumber"; break;
			case Id_moveToLast: arity=0; name="moveToLast"; break;
			case Id_isValidRow: arity=0; name="isValidRow"; break;
			case Id_previous: arity=0; name="previous"; break;
			case Id_getField: arity=1; name="getField"; break;
			case Id_closeCursor: arity=0; name="closeCursor"; break;
			case Id_next: arity=0; name="next"; break;
			case Id_moveToFirst: arity=0; name="moveToFirst"; break;
			case Id_rowCount: arity=0; name="rowCount"; break;
			case Id_moveToPrevious: arity=0; name="moveToPrevious"; break;
			case Id_fieldByName: arity=1; name="fieldByName"; break;
			case Id_close: arity=0; name="close"; break;
			case Id_field: arity=1; name="field"; break;
			case Id_getLength: arity=0; name="getLength"; break;
			case Id_fieldName: arity=1; name="fieldName"; break;
			case Id_fieldCount: arity=0; name="fieldCount"; break;
			case Id_moveTo: arity=1; name="moveTo"; break;
			default: super.initPrototypeId(id); return;
		}
		initPrototypeMethod(CLASS_TAG, id, name, arity);
	}

	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		// Functions tagged by another class are handled by the superclass.
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		// If no CursorProxyPrototype is on the chain, thisObj ends up null. The wrapper's own
		// catch then turns the resulting exception into a script error.
		while (thisObj != null && !(thisObj instanceof CursorProxyPrototype)) {
			// Climb up the prototype chain until we find an instance of CursorProxyPrototype
			thisObj = thisObj.getPrototype();
		}
		int id = f.methodId();
		switch (id) {
			case Id_constructor:
				// The constructor id creates a new object instead of calling a proxy method.
				return jsConstructor(scope,args);
			case Id_moveToNext:
				moveToNext(cx, thisObj, args);
				return Undefined.instance;
			case Id_fieldByNumber:
				return fieldByNumber(cx, thisObj, args);
			case Id_moveToLast:
				moveToLast(cx, thisObj, args);
				return Undefined.instance;
			case Id_isValidRow:
				return isValidRow(cx, thisObj, args);
			case Id_previous:
				previous(cx, thisObj, args);
				return Undefined.instance;
			case Id_getField:
				return getField(cx, thisObj, args);
			case Id_closeCursor:
				closeCursor(cx, thisObj, args);
				return Undefined.instance;
			case Id_next:
				next(cx, thisObj, args);
				return Undefined.instance;
			case Id_moveToFirst:
				moveToFirst(cx, thisObj, args);
				return Undefined.instance;
			case Id_rowCount:
				return rowCount(cx, thisObj, args);
			case Id_moveToPrevious:
				moveToPrevious(cx, thisObj, args);
				return Undefined.instance;
			case Id_fieldByName:
				return fieldByName(cx, thisObj, args);
			case Id_close:
				close(cx, thisObj, args);
				return Undefined.instance;
			case Id_field:
				return field(cx, thisObj, args);
			case Id_getLength:
				return getLength(cx, thisObj, args);
			case Id_fieldName:
				return fieldName(cx, thisObj, args);
			case Id_fieldCount:
				return fieldCount(cx, thisObj, args);
			case Id_moveTo:
				moveTo(cx, thisObj, args);
				return Undefined.instance;
		}
		// Reached only for ids that carry this class's tag but have no case above.
		throw new IllegalArgumentException(String.valueOf(id));
	}


	@Override
	protected int getMaxInstanceId() {
		return MAX_INSTANCE_ID;
	}

	@Override
	protected int findInstanceIdInfo(String s) {
		// "length" is the only instance property, and it is marked PERMANENT so scripts can't
		// delete it.
		int id = 0;
		String X = null;
		switch (s.length()) {
			case 6: X="length"; id=Id_length; break;
		}
		if (X!=null && X!=s && !X.equals(s)) id = 0;

		// Zero means "not ours", and it must come back unchanged so other lookups still run.
		if (id == 0) return id;
		int attr;
		switch (id) {
			case Id_length: attr = PERMANENT; break;
			default: throw new IllegalArgumentException(String.valueOf(id));
		}
		return instanceIdInfo(attr, id);
	}

	@Override
	protected String getInstanceIdName(int id) {
		switch (id) {
			case Id_length: return "length";
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	@Override
	protected Object getInstanceIdValue(int id, Scriptable start) {
		// Climbs from start to the nearest CursorProxyPrototype, and falls back to this one when
		// the chain has none.
		CursorProxyPrototype instance = this;
		while (start != null && !(start instanceof CursorProxyPrototype)) {
			start = start.getPrototype();
		}
		if (start instanceof CursorProxyPrototype) {
			instance = (CursorProxyPrototype) start;
		}
		switch (id) {
			case Id_length:
				return instance.getter_length();
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	@Override
	protected void setInstanceIdValue(int id, Scriptable start, Object value) {
		CursorProxyPrototype instance = this;
		while (start != null && !(start instanceof CursorProxyPrototype)) {
			start = start.getPrototype();
		}
		if (start instanceof CursorProxyPrototype) {
			instance = (CursorProxyPrototype) start;
		}
		switch (id) {
			case Id_length:
				// Later reads of length go through getter_length and recount the cursor, rather
				// than returning this stored value.
				instance.setProperty("length", value);
				instance.onPropertyChanged("length", value);
				return;
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	public String getClassName() {
		return CLASS_TAG;
	}
}
