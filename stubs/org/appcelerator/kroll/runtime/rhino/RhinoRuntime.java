// Stand-in for Titanium's Rhino runtime: one global scope with require() and console.log.
package org.appcelerator.kroll.runtime.rhino;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.common.Log;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class RhinoRuntime extends KrollRuntime
{
	private static final String TAG = "RhinoRuntime";

	private static ScriptableObject globalScope;

	private final Map<String, Class<? extends KrollExternalModule>> externalModules = new LinkedHashMap<String, Class<? extends KrollExternalModule>>();
	private final Map<String, Object> modules = new HashMap<String, Object>();

	public static Scriptable getGlobalScope()
	{
		return globalScope;
	}

	public void addExternalModule(String id, Class<? extends KrollExternalModule> bootstrapClass)
	{
		externalModules.put(id, bootstrapClass);
	}

	public Set<String> getExternalModuleIds()
	{
		return Collections.unmodifiableSet(externalModules.keySet());
	}

	@Override
	protected void initRuntime()
	{
		// Shared prototypes made for an earlier runtime belong to its scope.
		KrollGeneratedBindings.dispose();
		Context cx = enter();
		try {
			// The global scope gets only the standard objects, require and console; Titanium's
			// also holds the Ti namespace, which scripts run here cannot reach.
			globalScope = cx.initStandardObjects();
			globalScope.defineProperty("require", new LambdaFunction(globalScope, "require", 1,
				(c, scope, thisObj, args) -> require(c, ScriptRuntime.toString(args, 0))), ScriptableObject.DONTENUM);
			// Only console.log is defined in this stub, while Titanium's console also has info,
			// warn, error and debug.
			Scriptable console = cx.newObject(globalScope);
			console.put("log", console, new LambdaFunction(globalScope, "log", 1, (c, scope, thisObj, args) -> {
				StringBuilder line = new StringBuilder();
				for (Object arg : args) {
					line.append(line.length() == 0 ? "" : " ").append(Context.toString(arg));
				}
				Log.i("TiAPI", line.toString());
				return Undefined.instance;
			}));
			globalScope.defineProperty("console", console, ScriptableObject.DONTENUM);
		} finally {
			Context.exit();
		}
	}

	@Override
	public Object runModule(String source, String filename)
	{
		Context cx = enter();
		try {
			return cx.evaluateString(globalScope, source, filename, 1, null);
		} finally {
			Context.exit();
		}
	}

	static Context enter()
	{
		Context cx = Context.enter();
		cx.setOptimizationLevel(-1);
		cx.setLanguageVersion(Context.VERSION_ES6);
		return cx;
	}

	/**
	 * A module id must have been added with addExternalModule. Its module info names
	 * <id>.<name>GeneratedBindings, whose init() registers the module's bindings; the module object
	 * is made from the one whose prototype is a module prototype, once per runtime. The module's
	 * native bootstrap() is not called: this stand-in has no native code to run.
	 */
	private Object require(Context cx, String id)
	{
		Object module = modules.get(id);
		if (module != null) {
			return module;
		}
		KrollModuleInfo info = KrollModule.getCustomModuleInfoList().get(id);
		// Only native modules registered here resolve; Titanium's require also loads CommonJS
		// script files, which this stub reports as not found.
		if (!externalModules.containsKey(id) || info == null) {
			throw ScriptRuntime.constructError("Error", "Requested module not found: " + id);
		}
		KrollBindings.added.clear();
		try {
			Class.forName(id + "." + info.getName() + "GeneratedBindings").getMethod("init").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw ScriptRuntime.constructError("Error", "Module " + id + " has no bindings: " + e);
		}
		for (Class<? extends Proxy> binding : KrollBindings.added) {
			Proxy prototype = KrollBindings.getProxyBinding(cx, globalScope, id, binding);
			if (prototype.isModule) {
				module = prototype.jsConstructor(globalScope, ScriptRuntime.emptyArgs);
				modules.put(id, module);
				Log.d(TAG, "Loaded module " + id);
				return module;
			}
		}
		throw ScriptRuntime.constructError("Error", "Module " + id + " binds no module prototype");
	}
}
