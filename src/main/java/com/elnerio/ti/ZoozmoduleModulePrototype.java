/*
 * Connects the module's Java class to Rhino JavaScript. The first instance of exactly this class
 * is kept as a shared prototype. Script method names are mapped to numeric ids, and calls that
 * arrive through execIdCall are sent to the constructor or to doPayment. doPayment unwraps the
 * calling proxy, converts the first script argument into a KrollDict and passes it to the module,
 * turning any failure into a script exception. dispose clears the shared prototype, so the next
 * construction of this class registers again.
 */
package com.elnerio.ti;

import java.util.HashMap;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollModulePrototype;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class ZoozmoduleModulePrototype extends KrollModulePrototype
{
	private static final String CLASS_TAG = "ZoozmoduleModule";

	private static final int Id_constructor = 1,
		Id_doPayment = 2;

	public static final int MAX_PROTOTYPE_ID = 2;
	public static final int MAX_INSTANCE_ID = -1;

	private static ZoozmoduleModulePrototype zoozmoduleModulePrototype;

	private static final String TAG = "ZoozmoduleModulePrototype";

	public static ZoozmoduleModulePrototype getProxyPrototype()
	{
		return zoozmoduleModulePrototype;
	}

	public static void dispose()
	{
		Log.d(TAG, "dispose()", Log.DEBUG_MODE);
		zoozmoduleModulePrototype = null;
	}

	public ZoozmoduleModulePrototype() 
	{
		// Only the first instance of exactly this class becomes the shared prototype; later
		// instances and subclass instances leave it as it is.
		if (zoozmoduleModulePrototype == null && getClass().equals(ZoozmoduleModulePrototype.class)) {
			zoozmoduleModulePrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
		isModule = true;
	}

	public Scriptable getPrototype()
	{
		// The shared instance chains to the base module prototype, and every other instance chains
		// to the shared one, so lookups on them reach doPayment.
		return (this == zoozmoduleModulePrototype) ? KrollModulePrototype.getProxyPrototype() : zoozmoduleModulePrototype;
	}

	@Override
	protected Class<? extends Proxy> getParent() {
		return KrollModulePrototype.class;
	}

	@Override
	protected KrollProxySupport createProxy(String creationUrl, Object[] args) {
		return KrollProxy.createProxy(ZoozmoduleModule.class, getRhinoObject(), args, creationUrl);
	}

	public void doPayment(Context context, Scriptable thisObj, Object[] args)
	{
		Log.d(TAG, "doPayment()", Log.DEBUG_MODE);
		try 
		{
			ZoozmoduleModule object = (ZoozmoduleModule)((Proxy) thisObj).getProxy();
			// Arguments after the first are ignored.
			if (args.length < 1) {
				throw new IllegalArgumentException("doPayment: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			KrollDict paymentPackage;
			// A null first argument is passed on as null, not as an empty dictionary.
			paymentPackage = (args[0] == null ? null : new KrollDict((HashMap) TypeConverter.jsObjectToJavaObject(args[0], thisObj)));
			object.doPayment(paymentPackage);
		}
		catch(Throwable e) 
		{
			// Any Throwable, including the argument-count check and a failed proxy cast, reaches
			// the script as a runtime exception.
			Context.throwAsScriptRuntimeEx(e);
		}
	}

	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}

	protected int findPrototypeId(String s) {
		int id = 0;
		String X = null;
		int s_length = s.length();
		// A candidate name is picked by length alone and then confirmed by full comparison;
		// "doPaymenx" has length 9 but fails the comparison, so the result is 0 (not found).
		if (s_length == 9) { X="doPayment";id=Id_doPayment; }
		else if (s_length == 11) { X="constructor";id=Id_constructor; }
		if (X!=null && X!=s && !X.equals(s)) id = 0;
		return id;
	}

	protected void initPrototypeId(int id) {
		String s;
		int arity;
		switch (id) {
			case Id_constructor:
				arity=0; s="constructor"; break;
			case Id_doPayment:
				arity=1; s="doPayment"; break;
			default:
				// Ids this class does not define are handled by the parent prototype.
				super.initPrototypeId(id);
				return;
		}
		initPrototypeMethod(CLASS_TAG, id, s, arity);
	}

	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		// Functions registered under another class tag go to the parent implementation.
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}

		// Walk up the prototype chain to the object of this prototype class
		while (thisObj != null && !(thisObj instanceof ZoozmoduleModulePrototype)) {
			thisObj = thisObj.getPrototype();
		}
		int id = f.methodId();
		switch (id) {
			case Id_constructor:
				return jsConstructor(scope, args);
			case Id_doPayment:
				doPayment(cx, thisObj, args);
				return Undefined.instance;
			default:
				throw new IllegalArgumentException(String.valueOf(id));
		}
	}

	@Override
	public String getClassName()
	{
		return CLASS_TAG;
	}


}
