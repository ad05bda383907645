// Stand-in for the paint module's Rhino prototype (outside code): the module's Java side can't be
// had, so its object has no methods.
package ti.modules.titanium.paint;

import org.appcelerator.kroll.KrollModulePrototype;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;

public class PaintModulePrototype extends KrollModulePrototype
{
	private static PaintModulePrototype paintModulePrototype;

	public static PaintModulePrototype getProxyPrototype()
	{
		return paintModulePrototype;
	}

	public static void dispose()
	{
		paintModulePrototype = null;
	}

	public PaintModulePrototype()
	{
		if (paintModulePrototype == null && getClass().equals(PaintModulePrototype.class)) {
			paintModulePrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
		isModule = true;
	}

	@Override
	public String getClassName()
	{
		return "PaintModule";
	}
}
