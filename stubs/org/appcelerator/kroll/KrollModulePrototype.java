// Stand-in for Titanium's KrollModulePrototype: the Rhino prototype that module prototypes chain to.
package org.appcelerator.kroll;

import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;

public class KrollModulePrototype extends Proxy
{
	private static KrollModulePrototype krollModulePrototype;

	public static KrollModulePrototype getProxyPrototype()
	{
		if (krollModulePrototype == null) {
			krollModulePrototype = new KrollModulePrototype();
			KrollGeneratedBindings.registerUsedPrototypeClass(KrollModulePrototype.class);
		}
		return krollModulePrototype;
	}

	public static void dispose()
	{
		krollModulePrototype = null;
	}

	@Override
	public String getClassName()
	{
		return "KrollModule";
	}
}
