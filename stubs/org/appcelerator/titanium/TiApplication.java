// Stand-in for Titanium's TiApplication: the app object that holds its info, stylesheet and
// current activity.
package org.appcelerator.titanium;

import android.app.Activity;
import android.app.Application;

import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.common.Log;

public abstract class TiApplication extends Application
{
	private static final String TAG = "TiApplication";
	private static TiApplication instance;

	protected ITiAppInfo appInfo;
	protected TiStylesheet stylesheet;
	/**
	 * Set by TiRootActivity when it is created.
	 */
	Activity currentActivity;

	public static TiApplication getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
	}

	public ITiAppInfo getAppInfo()
	{
		return appInfo;
	}

	protected void postAppInfo()
	{
		Log.i(TAG, "App info: " + appInfo.getName() + ", id " + appInfo.getId() + ", version " + appInfo.getVersion()
			+ ", deploy type " + appInfo.getDeployType());
	}

	protected void postOnCreate()
	{
		Log.i(TAG, "Runtime " + KrollRuntime.getInstance().getClass().getSimpleName() + " and stylesheet "
			+ stylesheet.getClass().getSimpleName() + " are set up");
	}

	public void verifyCustomModules(TiRootActivity rootActivity)
	{
	}

	public Activity getCurrentActivity()
	{
		return currentActivity;
	}
}
