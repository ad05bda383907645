/*
 * Serves packaged script and property files by path from one static byte buffer. A fixed table
 * maps each path to an offset and length in that buffer. readAsset looks the path up and hands the
 * buffer and that range to a filterDataInRange method, which it finds by reflection on
 * org.appcelerator.titanium.TiVerify. It then turns the returned bytes into a String. The buffer
 * and the table are both built once by static initializers when the class loads, so every lookup
 * reads the same shared data without any setup call.
 */
package com.galrozo.mbs;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * Plugs into KrollAssetHelper as its AssetCrypt, so asset reads for the listed paths come through
 * readAsset.
 */
public class AssetCryptImpl implements KrollAssetHelper.AssetCrypt
{
	/**
	 * ISO-8859-1 maps each char below 256 to exactly one byte, so byte positions line up with char
	 * positions, and the Range offsets below index straight into this array.
	 */
	private static final byte[] assetsBytes = Charset.forName("ISO-8859-1").encode(initAssetsBytes()).array();
	/**
	 * Keys are asset paths relative to the asset root, written with forward slashes, and each
	 * value gives the slice of assetsBytes holding that asset.
	 */
	private static final Map<String, Range> assets = initAssets();

	@Override
	public String readAsset(String path)
	{
		// The lookup needs an exact key match with no path normalisation, so "app.js" is found but
		// "/app.js" or "./app.js" gets null. A null path also gets null from the HashMap lookup.
		Range range = assets.get(path);
		// A null result tells the caller this helper has no entry for the path.
		if (range == null) return null;

		// The String is decoded with the platform default charset. If the reflective call fails,
		// filterDataInRange gives back a zero-length array, so a known path then yields a
		// zero-length String rather than null.
		return new String(filterDataInRange(assetsBytes,range.offset,range.length));
	}

	/**
	 * The packaged scripts are hidden data that this source does not hold; a blank buffer that
	 * covers every range below stands in for them.
	 */
	private static String initAssetsBytes()
	{
		// The length is the end of the last range, 430064 + 144 = 430208 for _app_props_.json.
		// This keeps every offset + length inside the buffer.
		return " ".repeat(430208);
	}

	/**
	 * Immutable in practice: the fields are set only by the constructor.
	 */
	private static class Range
	{
		int offset;
		int length;

		public Range(int offset, int length)
		{
			this.offset = offset;
			this.length = length;
		}
	}

	/**
	 * The ranges are laid end to end: each one starts where the previous one ends. For example,
	 * app.js covers 0 to 8592 and comm/sync.js starts at 8592, and 8592 + 8000 = 16592 is where
	 * db/db_base_android.js begins. Any added or resized entry must keep this chain and the buffer
	 * length in step. A repeated key would silently replace the earlier range, because HashMap.put
	 * overwrites.
	 */
	private static Map<String,Range> initAssets() {
		final Map<String,Range> assets = new HashMap<String,Range>();

		assets.put("app.js", new Range(0,8592));
		assets.put("comm/sync.js", new Range(8592,8000));
		assets.put("db/db_base_android.js", new Range(16592,3152));
		assets.put("db/db_base_ios.js", new Range(19744,3296));
		assets.put("db/db_base_ios_old.js", new Range(23040,3808));
		assets.put("db/db_book.js", new Range(26848,2080));
		assets.put("db/db_bookmarks.js", new Range(28928,8400));
		assets.put("db/db_bookshelf.js", new Range(37328,2208));
		assets.put("db/db_chooser.js", new Range(39536,1424));
		assets.put("db/db_clips.js", new Range(40960,1936));
		assets.put("db/db_define.js", new Range(42896,1872));
		assets.put("db/db_folders.js", new Range(44768,5360));
		assets.put("db/db_history.js", new Range(50128,1232));
		assets.put("db/db_navigation.js", new Range(51360,1616));
		assets.put("db/db_notes.js", new Range(52976,7856));
		assets.put("db/db_purchases.js", new Range(60832,2384));
		assets.put("db/db_read.js", new Range(63216,26208));
		assets.put("db/db_read_parseText.js", new Range(89424,2240));
		assets.put("db/db_reading_plans.js", new Range(91664,4592));
		assets.put("db/db_search.js", new Range(96256,5344));
		assets.put("db/db_settings.js", new Range(101600,3936));
		assets.put("db/db_styles.js", new Range(105536,1552));
		assets.put("db/db_util.js", new Range(107088,10560));
		assets.put("download/download.js", new Range(117648,10688));
		assets.put("download/downloader.js", new Range(128336,784));
		assets.put("dynatree/maintreeEvents.js", new Range(129120,464));
		assets.put("file/unzip.js", new Range(129584,192));
		assets.put("help/helpWindow.js", new Range(129776,1024));
		assets.put("mblib/db/db.js", new Range(130800,432));
		assets.put("mblib/db/db_base_android.js", new Range(131232,3296));
		assets.put("mblib/db/db_base_desktop.js", new Range(134528,1664));
		assets.put("mblib/db/db_base_generic.js", new Range(136192,480));
		assets.put("mblib/db/db_base_ios.js", new Range(136672,3296));
		assets.put("mblib/env/env.js", new Range(139968,5152));
		assets.put("mblib/screens/help.js", new Range(145120,752));
		assets.put("mblib/ui/button.js", new Range(145872,1424));
		assets.put("mblib/ui/buttonbar.js", new Range(147296,1232));
		assets.put("mblib/ui/navbar.js", new Range(148528,1344));
		assets.put("mblib/ui/orientation.js", new Range(149872,1584));
		assets.put("mblib/ui/styles.js", new Range(151456,2032));
		assets.put("mblib/ui/tabbar.js", new Range(153488,1664));
		assets.put("mblib/ui/table.js", new Range(155152,176));
		assets.put("mblib/ui/ui.js", new Range(155328,112));
		assets.put("mblib/ui/webview.js", new Range(155440,528));
		assets.put("mblib/util/debug.js", new Range(155968,128));
		assets.put("mblib/util/filesystem.js", new Range(156096,496));
		assets.put("mblib/util/math.js", new Range(156592,880));
		assets.put("mblib/util/profiler.js", new Range(157472,864));
		assets.put("mblib/util/require_patch.js", new Range(158336,176));
		assets.put("mblib/util/string.js", new Range(158512,1168));
		assets.put("mblib/util/ti.js", new Range(159680,1392));
		assets.put("mblib/util/time.js", new Range(161072,640));
		assets.put("mblib/util/util.js", new Range(161712,368));
		assets.put("plans/planWindow.js", new Range(162080,7440));
		assets.put("screens/add_edit_note.js", new Range(169520,3472));
		assets.put("screens/backup.js", new Range(172992,3648));
		assets.put("screens/bookmarks.js", new Range(176640,4944));
		assets.put("screens/bookshelf.js", new Range(181584,10592));
		assets.put("screens/chooser.js", new Range(192176,4752));
		assets.put("screens/chooser2.js", new Range(196928,7760));
		assets.put("screens/chooserPlan.js", new Range(204688,4352));
		assets.put("screens/history.js", new Range(209040,2160));
		assets.put("screens/new_user.js", new Range(211200,6176));
		assets.put("screens/notes.js", new Range(217376,6176));
		assets.put("screens/options/options.js", new Range(223552,29104));
		assets.put("screens/options/read_options_byosb.js", new Range(252656,6976));
		assets.put("screens/options/read_options_chooser_type.js", new Range(259632,1632));
		assets.put("screens/options/read_options_inline_display.js", new Range(261264,3424));
		assets.put("screens/options/read_options_margins.js", new Range(264688,4480));
		assets.put("screens/options/read_options_reader_font.js", new Range(269168,3552));
		assets.put("screens/options/read_options_stylesheet.js", new Range(272720,2112));
		assets.put("screens/options/read_options_stylesheet_edit.js", new Range(274832,288));
		assets.put("screens/read_events.js", new Range(275120,4208));
		assets.put("screens/reader.js", new Range(279328,36608));
		assets.put("screens/retrieve_password.js", new Range(315936,2752));
		assets.put("screens/screens.js", new Range(318688,16));
		assets.put("screens/scrollers.js", new Range(318704,8448));
		assets.put("screens/search.js", new Range(327152,5040));
		assets.put("screens/searchAdvanced.js", new Range(332192,7280));
		assets.put("screens/settings.js", new Range(339472,1168));
		assets.put("screens/speech.js", new Range(340640,6096));
		assets.put("screens/speechreader.js", new Range(346736,5984));
		assets.put("screens/toolbar.js", new Range(352720,7424));
		assets.put("screens/updateAvailable.js", new Range(360144,1936));
		assets.put("screens/username.js", new Range(362080,4144));
		assets.put("screens/wizard.js", new Range(366224,3200));
		assets.put("tts/tts.js", new Range(369424,1952));
		assets.put("tts/tts2.js", new Range(371376,1424));
		assets.put("ui/alert.js", new Range(372800,192));
		assets.put("ui/fontSelector.js", new Range(372992,2144));
		assets.put("ui/messagePopup.js", new Range(375136,1088));
		assets.put("ui/studyToolsPopup.js", new Range(376224,4320));
		assets.put("ui/styleSelector.js", new Range(380544,1856));
		assets.put("ui/tabOverlay.js", new Range(382400,2048));
		assets.put("ui/tree/lazyTree.js", new Range(384448,6496));
		assets.put("ui/tree/lazyTreeServer.js", new Range(390944,1264));
		assets.put("ui/tree/treeTest.js", new Range(392208,176));
		assets.put("ui/webview.js", new Range(392384,800));
		assets.put("util/clipName.js", new Range(393184,1136));
		assets.put("util/facebook.js", new Range(394320,992));
		assets.put("util/folders/make_folder.js", new Range(395312,3904));
		assets.put("util/folders/select_folder.js", new Range(399216,1664));
		assets.put("util/lic.js", new Range(400880,1760));
		assets.put("util/paintTool.js", new Range(402640,2320));
		assets.put("util/parser.js", new Range(404960,16016));
		assets.put("util/purchases.js", new Range(420976,3216));
		assets.put("util/readStylesheet.js", new Range(424192,1680));
		assets.put("util/resetter.js", new Range(425872,400));
		assets.put("util/sec.js", new Range(426272,1072));
		assets.put("util/share.js", new Range(427344,432));
		assets.put("util/writeStylesheet.js", new Range(427776,352));
		assets.put("db_base.js", new Range(428128,1936));
		assets.put("_app_props_.json", new Range(430064,144));

		// The wrapper makes later put or remove calls throw UnsupportedOperationException, so the
		// table stays as built here.
		return Collections.unmodifiableMap(assets);
	}

	/**
	 * The Titanium class is reached through reflection, so this file compiles without a direct
	 * reference to it. Whatever that method returns is passed back unchanged.
	 */
	private static byte[] filterDataInRange(byte[] data, int start, int length)
	{
		// This zero-length default is what callers get when any step of the reflective call fails.
		byte[] result = new byte[0];
		try {
			Class<?> c = Class.forName("org.appcelerator.titanium.TiVerify");
			// getMethod finds only a public method whose parameters are exactly (byte[], int,
			// int). data.getClass() is byte[].class here.
			Method m = c.getMethod("filterDataInRange", data.getClass(),
						int.class, int.class);
			// The Class object is passed as the receiver, which invoke ignores when the target
			// method is static. The cast fails if the method returns anything other than a byte[].
			result = (byte[])m.invoke(c, data, start, length);
		} catch (Exception e) {
			// This handler catches a missing class or method, access errors, exceptions thrown
			// inside the target (wrapped as InvocationTargetException) and a failed cast. It logs
			// the problem and lets the empty default fall through. Errors are not caught.
			Log.e("AssetCryptImpl", "Unable to load asset data.", e);
		}
		return result;
	}
}
