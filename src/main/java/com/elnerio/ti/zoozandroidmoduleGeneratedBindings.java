/*
 * Registers the prototype class that binds the module class, given by its fully qualified name
 * string.
 */
package com.elnerio.ti;

import org.appcelerator.kroll.runtime.rhino.KrollBindings;

public class zoozandroidmoduleGeneratedBindings {

	public static void init() {
		// Bindings for ZoozmoduleModule
		KrollBindings.addExternalBinding("com.elnerio.ti.ZoozmoduleModule", ZoozmoduleModulePrototype.class);
	}
}
