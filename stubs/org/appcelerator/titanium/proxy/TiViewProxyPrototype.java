// Stand-in for Titanium's TiViewProxyPrototype: the Rhino prototype that view proxy prototypes
// chain to.
package org.appcelerator.titanium.proxy;

import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;

public class TiViewProxyPrototype extends Proxy
{
	private static TiViewProxyPrototype tiViewProxyPrototype;

	public static TiViewProxyPrototype getProxyPrototype()
	{
		if (tiViewProxyPrototype == null) {
			tiViewProxyPrototype = new TiViewProxyPrototype();
			KrollGeneratedBindings.registerUsedPrototypeClass(TiViewProxyPrototype.class);
		}
		return tiViewProxyPrototype;
	}

	public static void dispose()
	{
		tiViewProxyPrototype = null;
	}

	@Override
	public String getClassName()
	{
		return "TiViewProxy";
	}
}
