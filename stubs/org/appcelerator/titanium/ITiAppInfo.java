// Stand-in for Titanium's ITiAppInfo: the app's fixed metadata.
package org.appcelerator.titanium;

public interface ITiAppInfo
{
	String getDeployType();

	String getId();

	String getName();

	String getVersion();

	String getPublisher();

	String getUrl();

	String getCopyright();

	String getDescription();

	String getIcon();

	boolean isAnalyticsEnabled();

	String getGUID();

	boolean isFullscreen();

	boolean isNavBarHidden();
}
