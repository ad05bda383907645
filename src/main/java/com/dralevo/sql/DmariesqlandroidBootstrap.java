/*
 * Serves as the external module entry point, passing bootstrap calls straight to a native method.
 */
package com.dralevo.sql;

import org.appcelerator.kroll.KrollExternalModule;

public class DmariesqlandroidBootstrap implements KrollExternalModule {
  public DmariesqlandroidBootstrap () {
  }

  public void bootstrap() {
		nativeBootstrap();
  }

  private native void nativeBootstrap();
}
