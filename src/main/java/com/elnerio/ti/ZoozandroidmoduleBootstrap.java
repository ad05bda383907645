/*
 * Declares the module bootstrap hook, which passes the runtime's bootstrap call straight to a
 * native method.
 */
package com.elnerio.ti;

import org.appcelerator.kroll.KrollExternalModule;

public class ZoozandroidmoduleBootstrap implements KrollExternalModule {

	public ZoozandroidmoduleBootstrap() {
		super();
	}

	public void bootstrap() {
		nativeBootstrap();
	}

	private native void nativeBootstrap();
}
