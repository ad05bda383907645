package com.galrozo.mbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.rhino.RhinoRuntime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android (Robolectric) creates the app from the manifest and launches its launcher
 * activity; this prints what the app set up, then runs the script given with -Dscript=FILE in the
 * app's runtime, playing Android's part for the activities that it starts for a result.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		// Logs written before the stream is set are printed here; Android priorities run from
		// VERBOSE = 2 to ASSERT = 7, so type 4 prints as I.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
		}
		// From here on, Robolectric writes logs straight to stdout.
		ShadowLog.stream = System.out;
		Activity activity = launch();

		ITiAppInfo info = TiApplication.getInstance().getAppInfo();
		System.out.println("App: " + info.getName() + ", id " + info.getId() + ", version " + info.getVersion()
			+ ", deploy type " + info.getDeployType());
		System.out.println("Module ids: " + ((RhinoRuntime) KrollRuntime.getInstance()).getExternalModuleIds());
		System.out.println("Module infos:");
		for (KrollModuleInfo moduleInfo : KrollModule.getCustomModuleInfoList().values()) {
			System.out.println("  " + moduleInfo);
		}
		System.out.println("readAsset(app.js): " + KrollAssetHelper.readAsset("app.js").length() + " chars");
		System.out.println("readAsset(/app.js): " + KrollAssetHelper.readAsset("/app.js"));

		// Without -Dscript, only the setup report is printed.
		String script = System.getProperty("script", "");
		if (!script.isEmpty()) {
			System.out.println("Running " + script);
			KrollRuntime.getInstance().runModule(new String(Files.readAllBytes(Paths.get(script)), StandardCharsets.UTF_8), script);
			// Plays each activity the script starts for a result, handing its result back, until
			// none are left.
			for (Activity started = startNext(activity); started != null; started = startNext(activity)) {
				handBack(activity, started);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Launches the launcher activity that the manifest names.
	 */
	public static Activity launch() throws ClassNotFoundException
	{
		// Null when the manifest names no launcher activity, which then fails below with a
		// NullPointerException.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.galrozo.mbs");
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/**
	 * Creates the next activity that the given one started for a result, from its intent; null
	 * when there is none.
	 */
	public static Activity startNext(Activity asking) throws ClassNotFoundException
	{
		// This takes the entry off the shadow's list, so each started activity is created once.
		ShadowActivity.IntentForResult next = shadowOf(asking).getNextStartedActivityForResult();
		if (next == null) {
			return null;
		}
		return Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent).setup().get();
	}

	/**
	 * Hands the started activity's result back to the one that asked, and runs the callbacks
	 * that this posts.
	 */
	public static void handBack(Activity asking, Activity started)
	{
		ShadowActivity shadow = shadowOf(started);
		// receiveResult finds the request code from the started intent, so this must be that
		// activity's own intent.
		shadowOf(asking).receiveResult(started.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		// Runs the posted callbacks before returning, so callers can check their effects at once.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
