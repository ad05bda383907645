// Stand-in for the utterance module (outside code): only the start-up hook that the app calls.
package bencoding.utterance;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

public class UtteranceModule
{
	public static void onAppCreate(TiApplication app)
	{
		Log.d("UtteranceModule", "inside onAppCreate");
	}
}
