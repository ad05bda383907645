// Stand-in for SQLCipher's SQLiteDatabase: the served SQLCipher holds only Android-native libraries
// that can't load on the JVM, so this hands the SQL on to Android's own SQLite. Pages are not
// encrypted: the key is not applied.
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase
{
	private final android.database.sqlite.SQLiteDatabase database;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database)
	{
		this.database = database;
	}

	/**
	 * SQLCipher loads its native libraries here; Android's SQLite needs none.
	 */
	public static void loadLibs(Context context)
	{
	}

	/**
	 * Opens or creates the file, calling the hook where SQLCipher would key it.
	 */
	public static SQLiteDatabase openOrCreateDatabase(String path, String password,
		android.database.sqlite.SQLiteDatabase.CursorFactory factory, SQLiteDatabaseHook hook)
	{
		// The password is ignored here, unlike SQLCipher, which keys the file with it.
		SQLiteDatabase db = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, factory));
		if (hook != null) {
			hook.preKey(db);
			hook.postKey(db);
		}
		return db;
	}

	public void execSQL(String sql)
	{
		database.execSQL(sql);
	}

	/**
	 * Runs a statement, such as a PRAGMA, whether it gives rows or not.
	 */
	public void rawExecSQL(String sql)
	{
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		cursor.close();
	}

	public Cursor rawQuery(String sql, String[] selectionArgs)
	{
		return database.rawQuery(sql, selectionArgs);
	}

	public void close()
	{
		database.close();
	}
}
