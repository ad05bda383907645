/*
 * Checks what launching the app sets up: the launcher activity class, the current activity, the
 * app info from the packaged properties, the external module ids in the runtime and in the custom
 * module info list, and how packaged assets are looked up.
 */
package com.galrozo.mbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.rhino.RhinoRuntime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BibleStudyApplicationTest
{
	@Test
	public void startSetsUpTheAppAndItsModules() throws Exception
	{
		Activity activity = Start.launch();

		TiApplication app = TiApplication.getInstance();
		assertEquals(BibleStudyActivity.class, activity.getClass());
		assertSame(activity, app.getCurrentActivity());
		assertEquals("Bible Study", app.getAppInfo().getName());
		assertEquals("com.galrozo.mbs", app.getAppInfo().getId());
		assertEquals("5.0.84", app.getAppInfo().getVersion());
		// Both places must list the same seven ids in the same order, so the runtime's list and
		// the module info map agree.
		assertEquals("[com.dralevo.sql, com.elnerio.ti, com.sofisoftwarellc.licensing, ti.paint, com.dralevo.tts, ti.compression, bencoding.utterance]",
			((RhinoRuntime) KrollRuntime.getInstance()).getExternalModuleIds().toString());
		assertEquals("[com.dralevo.sql, com.elnerio.ti, com.sofisoftwarellc.licensing, ti.paint, com.dralevo.tts, ti.compression, bencoding.utterance]",
			KrollModule.getCustomModuleInfoList().keySet().toString());
	}

	@Test
	public void packagedScriptsAreReadByTheirExactPath()
	{
		// The lengths pin the packaged contents. Lookup is by exact relative path, so a different
		// case, a leading slash or an unknown name each give null rather than an exception.
		assertEquals(8592, KrollAssetHelper.readAsset("app.js").length());
		assertEquals(144, KrollAssetHelper.readAsset("_app_props_.json").length());
		assertNull(KrollAssetHelper.readAsset("App.js"));
		assertNull(KrollAssetHelper.readAsset("/app.js"));
		assertNull(KrollAssetHelper.readAsset("missing.js"));
	}
}
