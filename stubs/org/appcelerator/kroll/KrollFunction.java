// Stand-in for Titanium's KrollFunction: a script function that Java code calls back.
package org.appcelerator.kroll;

import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

public interface KrollFunction
{
	/**
	 * Calls the function later on the main thread, with thisObj as this and the map as its one
	 * argument.
	 */
	void callAsync(Scriptable thisObj, HashMap args);
}
