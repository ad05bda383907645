/*
 * Reports fixed application metadata to the Titanium runtime. Every getter returns a constant, so
 * name, version, publisher and display flags change only by editing this class.
 * BibleStudyApplication creates one instance in onCreate and assigns it as the runtime's appInfo.
 */
package com.galrozo.mbs;

import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;

public final class BibleStudyAppInfo implements ITiAppInfo
{
	private static final String LCAT = "AppInfo";

	/**
	 * The application argument is not stored, so no instance state exists and each getter's result
	 * is the same on every call.
	 */
	public BibleStudyAppInfo(TiApplication app)
	{
	}

	@Override
	public String getDeployType()
	{
		return "production";
	}

	@Override
	public String getId()
	{
		return "com.galrozo.mbs";
	}

	@Override
	public String getName()
	{
		return "Bible Study";
	}

	@Override
	public String getVersion()
	{
		return "5.0.84";
	}

	@Override
	public String getPublisher()
	{
		return "Example Publisher";
	}

	@Override
	public String getUrl()
	{
		return "http://publisher.example";
	}

	@Override
	public String getCopyright()
	{
		return "Example Publisher, Example Partner Inc, all rights reserved.";
	}
	
	@Override
	public String getDescription()
	{
		return "Scripture Study 5 - Mobile";
	}
	
	@Override
	public String getIcon()
	{
		return "icon.png";
	}

	@Override
	public boolean isAnalyticsEnabled()
	{
		return false;
	}

	@Override
	public String getGUID()
	{
		return "00000000-0000-0000-0000-000000000000";
	}
	
	@Override
	public boolean isFullscreen()
	{
		return false;
	}

	@Override
	public boolean isNavBarHidden()
	{
		return true;
	}
}
