// Stand-in for the paint view's Rhino prototype (outside code): the view's Java side can't be had,
// so its object has no methods.
package ti.modules.titanium.paint;

import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.titanium.proxy.TiViewProxyPrototype;

public class PaintViewProxyPrototype extends TiViewProxyPrototype
{
	private static PaintViewProxyPrototype paintViewProxyPrototype;

	public static PaintViewProxyPrototype getProxyPrototype()
	{
		return paintViewProxyPrototype;
	}

	public static void dispose()
	{
		paintViewProxyPrototype = null;
	}

	public PaintViewProxyPrototype()
	{
		if (paintViewProxyPrototype == null && getClass().equals(PaintViewProxyPrototype.class)) {
			paintViewProxyPrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
	}

	@Override
	public String getClassName()
	{
		return "PaintViewProxy";
	}
}
