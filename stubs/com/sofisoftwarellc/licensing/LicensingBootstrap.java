// Stand-in for the bootstrap of the licensing module (outside code): its native part can't be had,
// and the runtime stand-in does not call bootstrap().
package com.sofisoftwarellc.licensing;

import org.appcelerator.kroll.KrollExternalModule;

public class LicensingBootstrap implements KrollExternalModule
{
	@Override
	public void bootstrap()
	{
	}
}
