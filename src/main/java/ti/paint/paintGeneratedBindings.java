/*
 * Registers two external bindings, each pairing a fully qualified class name string with its Rhino
 * prototype class, first the module and then the view proxy.
 */
package ti.paint;

import org.appcelerator.kroll.runtime.rhino.KrollBindings;

import ti.modules.titanium.paint.PaintModulePrototype;
import ti.modules.titanium.paint.PaintViewProxyPrototype;

public class paintGeneratedBindings {

	public static void init() {
		// Bindings for PaintModule
		KrollBindings.addExternalBinding("ti.modules.titanium.paint.PaintModule", PaintModulePrototype.class);

		// Bindings for PaintViewProxy
		KrollBindings.addExternalBinding("ti.modules.titanium.paint.PaintViewProxy", PaintViewProxyPrototype.class);
	}
}
