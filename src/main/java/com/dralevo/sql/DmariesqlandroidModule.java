/*
 * Registers the Dmariesqlandroid module, whose script-callable openDB and open methods each
 * construct a new DBProxy that opens or creates the database file at the given path with the given
 * password.
 */
package com.dralevo.sql;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;

@Kroll.module(name="Dmariesqlandroid", id="com.dralevo.sql")
public class DmariesqlandroidModule extends KrollModule
{

	// Standard Debugging variables
	private static final String LCAT = "DmariesqlandroidModule";
	private static final boolean DBG = TiConfig.LOGD;

	public DmariesqlandroidModule()
	{
		super();
	}

	@Kroll.onAppCreate
	public static void onAppCreate(TiApplication app)
	{

		Log.d(LCAT, "inside onAppCreate");

	}
	
	/**
	 * Each call builds a new DBProxy with its own database handle; open below does the same.
	 */
	@Kroll.method
	public DBProxy openDB(String db, String password) {
		DBProxy d = new DBProxy(db, password);
		return d;
	}
	@Kroll.method
	public DBProxy open(String db, String password) {
		DBProxy d = new DBProxy(db, password);
		return d;
	}

}
