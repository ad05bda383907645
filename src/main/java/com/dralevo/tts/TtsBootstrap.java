/*
 * Bootstrap hook that hands module startup straight to a native method.
 */
package com.dralevo.tts;

import org.appcelerator.kroll.KrollExternalModule;

public class TtsBootstrap implements KrollExternalModule {

	@Override
	public void bootstrap() {
		
		nativeBootstrap();
		
	}
	
	private native void nativeBootstrap();
}
