// Stand-in for the licensing module (outside code): only the start-up hook that the app calls. It
// checks no licence and grants none.
package com.sofisoftwarellc.licensing;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

public class LicensingModule
{
	public static void onAppCreate(TiApplication app)
	{
		Log.d("LicensingModule", "inside onAppCreate");
	}
}
