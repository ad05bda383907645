package com.dralevo.sql;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiUIView;

public class DBProxy extends TiViewProxy {
	
	private static final String LCAT = "DmariesqlandroidModule";
	private static final boolean DBG = TiConfig.LOGD;
	
	SQLiteDatabase db;
	Cursor cursor;
	String openPathName;
	
	SQLiteDatabaseHook hook = new SQLiteDatabaseHook () {
		   public void preKey(SQLiteDatabase database){
		     database.rawExecSQL("PRAGMA cipher_default_use_hmac = off");
		   }
		   public void postKey(SQLiteDatabase database){}
		 };
	
	/**
	 * Constructor - OPEN DB
	 * @param db - pathname 
	 * @param password - password
	 */
	public DBProxy(String db, String password) {
		super();
		this.db = native_openDB(db,password);
	}
	
	public SQLiteDatabase native_openDB(String pathname, String password) {
		
		// loadLibs needs a Context; this uses the current activity, so opening requires one to
		// exist.
		Context mContext = TiApplication.getInstance().getCurrentActivity();
	    SQLiteDatabase.loadLibs(mContext);
		
		Log.d(LCAT, "***** DB OPEN: " + pathname);
		
		// Kept only so close can log which file it shuts.
		this.openPathName = pathname;
		
		// The file is created if absent, so a wrong path yields a new empty database rather than
		// an error.
		return SQLiteDatabase.openOrCreateDatabase(pathname, password,
				null, hook);
		
	}

	@Override
	public TiUIView createView(Activity activity) {
		return null;
	}
	
	/**
	 * Create Titanium Javascript Method
	 * Execute a DB statement with NO return value
	 * 
	 * @param sql statement
	 */
	public void executeSQL(String sql) {	
		this.db.execSQL(sql);
	}
	
	public void rawExecSQL(String sql) {
		this.db.rawExecSQL(sql);
	}
	
	/**
	 * Create Titanium Javascript Method
	 * Execute a DB statement with return value
	 * 
	 * @param sql
	 * @return CursorProxy
	 */
	public CursorProxy execute(String sql) {
		CursorProxy m = null;
		// Only text whose first six characters read "select" in any case is treated as a query;
		// leading whitespace, comments or a WITH clause fall through to execSQL and the method
		// returns null.
		if ( sql.length() >= 6 && sql.substring(0, 6).toLowerCase().equals("select")  ) {
			Cursor cursor = this.db.rawQuery(sql, null);		
			m = new CursorProxy(cursor);
			// The cursor is positioned on the first row before it reaches script, so callers read
			// row one without moving first.
			m.moveToFirst();
		}
		else {
			db.execSQL(sql);
		}
		return m;
	}
	
	public void upgrade() {

	}


	/**
	 * Create Titanium Javascript Method
	 * Closes Database
	 * 
	 */
	public void close(){
		
		Log.d(LCAT, "***** DB CLOSE: " + this.openPathName + " ***** " );
		this.db.close();
	}
	
	public void closeDB(){
		
		Log.d(LCAT, "***** DB CLOSE: " + this.openPathName + " ***** " );
		this.db.close();
	}
	
	/**
	 * Create Titanium Javascript Method
	 * Execute a SELECT statement and return a Cursor
	 * 
	 * @param sql
	 * @return CursorProxy
	 */
	public CursorProxy select(String sql){
		
		Cursor cursor = this.db.rawQuery(sql, null);		
		CursorProxy m = new CursorProxy(cursor);
		m.moveToFirst();
		return m;
	}
	
}
