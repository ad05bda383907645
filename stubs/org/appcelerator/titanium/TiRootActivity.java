// Stand-in for Titanium's TiRootActivity: the launch activity, which runs app.js and launches
// activities for a result on behalf of modules.
package org.appcelerator.titanium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.util.TiActivityResultHandler;
import org.appcelerator.titanium.util.TiActivitySupport;

public class TiRootActivity extends Activity implements TiActivitySupport
{
	private final SparseArray<TiActivityResultHandler> resultHandlers = new SparseArray<TiActivityResultHandler>();
	private int lastResultCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TiApplication app = TiApplication.getInstance();
		// Only this activity is ever recorded as current, and only when it is created; Titanium
		// updates the current activity as each of its activities resumes.
		app.currentActivity = this;
		app.verifyCustomModules(this);
		String appJs = KrollAssetHelper.readAsset("app.js");
		if (appJs != null) {
			KrollRuntime.getInstance().runModule(appJs, "app.js");
		}
	}

	@Override
	public int getUniqueResultCode()
	{
		return ++lastResultCode;
	}

	/**
	 * A launch that fails is handed to the handler's onError.
	 */
	@Override
	public void launchActivityForResult(Intent intent, int code, TiActivityResultHandler resultHandler)
	{
		resultHandlers.put(code, resultHandler);
		try {
			startActivityForResult(intent, code);
		} catch (Exception e) {
			resultHandlers.remove(code);
			resultHandler.onError(this, code, e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		TiActivityResultHandler resultHandler = resultHandlers.get(requestCode);
		if (resultHandler != null) {
			resultHandlers.remove(requestCode);
			resultHandler.onResult(this, requestCode, resultCode, data);
		}
	}
}
