/*
 * Wraps one Android database Cursor for a Titanium script layer, exposing row navigation, column
 * value and name lookup, and row counting, while drawing no view. Every method delegates to the
 * cursor passed in at construction, so all of them share its current row position. Value reads
 * such as fieldByNumber return data from whichever row the last move call left the cursor on.
 */
package com.dralevo.sql;

import android.app.Activity;
import android.database.Cursor;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiUIView;

public class CursorProxy extends TiViewProxy {
	@Override
	public TiUIView createView(Activity activity) {
		// No native view is built for this proxy, so it only carries data.
		return null;
	}

	
	
	private static final String LCAT = "DmariesqlandroidModule";
	private static final boolean DBG = TiConfig.LOGD;

	private Cursor cursor = null;
	
	

	public CursorProxy(Cursor cur) {
		super();
		this.cursor = cur;
		
	}

	
	/**
	 * close and closeCursor do the same thing; both names are exposed to scripts.
	 */
	public void close(){
		cursor.close();
	}	
	
	public void closeCursor(){
		cursor.close();
	}
	
	
	/*********************************************************************************************/
	/*****************************************NAVIGATING******************************************/
	/*********************************************************************************************/
	
	
	public boolean isValidRow(){
		// Only the after-last end is checked, so a cursor still before its first row also reports
		// true.
		return !cursor.isAfterLast();
	}
	
	
	public String fieldByNumber(int thenumber){
		return cursor.getString(thenumber);
	}
	
	public String field(int thenumber){
		return cursor.getString(thenumber);
	}

	public String getField(int thenumber){
		// Returns the column name, not its value, the same as fieldName.
		return cursor.getColumnName(thenumber);
	}		
	
	/*********************************************************************************************/
	/*****************************************METADATA********************************************/
	/*********************************************************************************************/	
	
	public String fieldName(int thenumber){
		return cursor.getColumnName(thenumber);
	}
	public String fieldByName(String thename){
		// getColumnIndex gives a negative index when no column matches the name exactly.
		int idx = cursor.getColumnIndex(thename);
		if(idx < 0){
			Log.d(LCAT,"********************************************************************");
			Log.d(LCAT,"***** ERROR: field name not found in cursor: " + thename);
			Log.d(LCAT,"********************************************************************");

			// Fall back to a case-insensitive match on the column name
			for(int i =0; i < cursor.getColumnCount(); i++){
				if(cursor.getColumnName(i).toLowerCase().equals(thename.toLowerCase())){
					Log.d(LCAT,"********************************************************************");
					Log.d(LCAT,"***** YOU SHOULD CHANGE fieldByName(\"" + thename + "\") TO " + cursor.getColumnName(i));
					Log.d(LCAT,"********************************************************************");
					return cursor.getString(i);
				}
			}
			// Returns an empty string when no column matches under either rule.
			return "";
		}
		return cursor.getString(idx);
	}
	
	public int fieldCount(){
		return cursor.getColumnCount();
	}	
	
	
	public int rowCount(){
		// Saves the current row, jumps to the last row, and takes its index plus one; for example,
		// last index 4 gives 5 rows. It then restores the saved row so that iteration can
		// continue.
		int currentPos = cursor.getPosition();
		cursor.moveToLast();
		int theCount = cursor.getPosition() + 1;
		cursor.moveToPosition(currentPos);
		return theCount ;
	}
	
	/**
	 * Uses the same count as rowCount and backs the script-side length property.
	 */
	public int getLength(){
		int currentPos = cursor.getPosition();
		cursor.moveToLast();
		int theCount = cursor.getPosition() + 1;
		cursor.moveToPosition(currentPos);
		return theCount ;
	}
	

	/*********************************************************************************************/
	/*****************************************CURSOR POSITION*************************************/
	/*********************************************************************************************/	
	
	
	public void moveTo(int position){
		// The boolean from moveToPosition is dropped, so an out-of-range position raises no error
		// here.
		cursor.moveToPosition(position);
	}	
	
	public void moveToFirst(){
		cursor.moveToFirst();
	}
	
	public void moveToLast(){
		cursor.moveToLast();
	}		
	
	public void moveToNext(){
		cursor.moveToNext();
	}	
	
	public void moveToPrevious(){
		cursor.moveToPrevious();
	}

	
	public void next(){
		cursor.moveToNext();
	}

	public void previous(){
		cursor.moveToPrevious();
	}
	
}
