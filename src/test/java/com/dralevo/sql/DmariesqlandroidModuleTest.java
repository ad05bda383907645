/*
 * Robolectric tests that launch an activity and run JavaScript through KrollRuntime against the
 * 'com.dralevo.sql' module. Each script starts with a database opened from a file in a temporary
 * folder, using the key 'key'. The tests check the value each script returns, the messages logged
 * under given tags, and, for the example proxy, the layout of the view it creates.
 */
package com.dralevo.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.galrozo.mbs.Start;

import java.io.File;

import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.appcelerator.titanium.view.TiUIView;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The Robolectric runner supplies the Android classes and the ShadowLog that the log checks read.
 */
@RunWith(RobolectricTestRunner.class)
public class DmariesqlandroidModuleTest
{
	/**
	 * A fresh folder for each test means each test begins without the database file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity activity;

	@Before
	public void launch() throws Exception
	{
		// Runs before each test; the activity is needed for the view test.
		activity = Start.launch();
	}

	/**
	 * Prefixes every script with require and sql.open, so scripts can use sql and db. The value
	 * returned is the script's last expression. Calls within one test share the same file.
	 */
	private Object run(String script)
	{
		String db = new File(folder.getRoot(), "bible.db").getPath();
		return KrollRuntime.getInstance().runModule("var sql = require('com.dralevo.sql'); var db = sql.open('" + db
			+ "', 'key'); " + script, "test.js");
	}

	/**
	 * Joins the messages logged under the tag, one per line, so a test can check them with
	 * contains.
	 */
	private static String logs(String tag)
	{
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}

	@Test
	public void scriptStoresAndReadsRowsThroughTheModule()
	{
		// Creates and fills the tables through execute, executeSQL and rawExecSQL, then closes;
		// the second run reopens the same file through openDB.
		run("db.execute('CREATE TABLE books (id INTEGER, name TEXT)'); db.executeSQL('CREATE TABLE notes (book INTEGER, text TEXT)');"
			+ "db.execute(\"INSERT INTO books VALUES (1, 'Genesis'), (2, 'Exodus')\"); db.rawExecSQL(\"INSERT INTO notes VALUES (2, 'Moses')\");"
			+ "db.close();");
		Object read = run("var c = sql.openDB('" + new File(folder.getRoot(), "bible.db").getPath() + "', 'key')"
			+ ".select('SELECT name, text FROM books JOIN notes ON id = book'); var r = c.field(0) + ' ' + c.fieldByNumber(1);"
			+ "c.closeCursor(); c = db.execute('select name from books'); c.moveToLast(); r += ' ' + c.fieldByName('name');"
			+ "c.previous(); r += ' ' + c.field(0); c.moveToNext(); c.next(); r + ' ' + c.isValidRow();");
		// The join yields the one row Exodus/Moses. On books, moveToLast gives Exodus and previous
		// gives Genesis; moveToNext then next moves past the last row, so isValidRow is false.
		assertEquals("Exodus Moses Exodus Genesis false", read);
	}

	@Test
	public void executeGivesACursorOnlyForSelect()
	{
		// CREATE and INSERT return null, while a SELECT in mixed case returns a cursor.
		assertEquals("null null Genesis", run("var a = db.execute('CREATE TABLE books (name TEXT)');"
			+ "var b = db.execute(\"insert into books values ('Genesis')\"); a + ' ' + b + ' ' + db.execute('SeLeCt * FROM books').field(0)"));
	}

	@Test
	public void fieldByNameFallsBackToAnyCaseThenEmpty()
	{
		ShadowLog.clear();
		// 'NAME' finds the column Name by ignoring case and logs a hint, while 'title' gives ""
		// and logs that it was not found.
		assertEquals("Genesis|Genesis|", run("db.execute('CREATE TABLE books (Name TEXT)'); db.execute(\"INSERT INTO books VALUES ('Genesis')\");"
			+ "var c = db.execute('SELECT Name FROM books'); [c.fieldByName('Name'), c.fieldByName('NAME'), c.fieldByName('title')].join('|')"));
		String logs = logs("DmariesqlandroidModule");
		assertTrue(logs.contains("YOU SHOULD CHANGE fieldByName(\"NAME\") TO Name"));
		assertTrue(logs.contains("field name not found in cursor: title"));
	}

	@Test
	public void countingRowsKeepsThePosition()
	{
		// moveTo(1) sits on 'b'. All three counts give 3 and field(0) is still 'b', so counting
		// leaves the position alone; fieldCount()+2 is 1+2.
		assertEquals("3 3 3 b 3 name", run("db.execute('CREATE TABLE t (name TEXT)'); db.execute(\"INSERT INTO t VALUES ('a'), ('b'), ('c')\");"
			+ "var c = db.execute('SELECT name FROM t'); c.moveTo(1);"
			+ "[c.rowCount(), c.getLength(), c.length, c.field(0), c.fieldCount() + 2, c.fieldName(0)].join(' ')"));
	}

	@Test
	public void tooFewArgumentsGiveTheScriptAnError()
	{
		// Each call throws; the catch reads the Java exception's message, and the messages are
		// joined with ';'.
		assertEquals("execute: Invalid number of arguments. Expected 1 but got 0;open: Invalid number of arguments. Expected 2 but got 1",
			run("var m = []; [function () { db.execute(); }, function () { sql.open('x'); }].forEach(function (f) {"
				+ " try { f(); } catch (e) { m.push(e.javaException.getMessage()); } }); m.join(';')"));
	}

	@Test
	public void exampleProxyFromScriptMakesAnArrangedView()
	{
		ShadowLog.clear();
		// The script throws 'bad' unless getMessage returns the fixed text and sql.Example is the
		// prototype. It ends with e, so the wrapped proxy is returned.
		Object example = run("var e = sql.createExample({layout: 'vertical', message: 'hi'}); e.setMessage('other'); e.printMessage('x');"
			+ "if (e.getMessage() != 'Hello World from my module' || sql.Example !== Packages.com.dralevo.sql.ExampleProxyPrototype.getProxyPrototype()) throw 'bad'; e");
		assertTrue(logs("ExampleProxy").contains("example created with message: hi"));
		Object db = run("sql.DB");
		Object cursor = run("sql.Cursor");
		// The DB and Cursor properties are the proxy prototypes themselves.
		assertSame(DBProxyPrototype.getProxyPrototype(), db);
		assertSame(CursorProxyPrototype.getProxyPrototype(), cursor);

		TiUIView view = ((ExampleProxy) ((Proxy) example).getProxy()).createView(activity);
		assertTrue(view.getLayoutParams().autoFillsWidth && view.getLayoutParams().autoFillsHeight);
		ViewGroup layout = (TiCompositeLayout) view.getNativeView();
		layout.addView(new View(activity), new ViewGroup.LayoutParams(100, 40));
		layout.addView(new View(activity), new ViewGroup.LayoutParams(100, 40));
		// Two children 40 high in an exact 200x200 space: a vertical layout stacks them, so the
		// second one's top is 40.
		layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 200, 200);
		assertEquals(40, layout.getChildAt(1).getTop());
	}
}
