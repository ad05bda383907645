/*
 * Bootstraps the external module by passing control to native code.
 */
package ti.paint;

import org.appcelerator.kroll.KrollExternalModule;

public class PaintBootstrap implements KrollExternalModule {

	@Override
	public void bootstrap() {
		nativeBootstrap();
	}

	private native void nativeBootstrap();
}
