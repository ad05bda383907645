// Stand-in for Titanium's KrollAssetHelper: reads packaged scripts through the app's AssetCrypt.
package org.appcelerator.kroll.util;

public class KrollAssetHelper
{
	public interface AssetCrypt
	{
		String readAsset(String path);
	}

	private static AssetCrypt assetCrypt;

	public static void setAssetCrypt(AssetCrypt crypt)
	{
		assetCrypt = crypt;
	}

	/**
	 * Null when no AssetCrypt is installed or the path is not packaged.
	 */
	public static String readAsset(String path)
	{
		// Titanium reads the asset file directly when no AssetCrypt is set; this stub gives null
		// instead.
		return assetCrypt == null ? null : assetCrypt.readAsset(path);
	}
}
