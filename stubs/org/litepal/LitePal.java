// Stand-in for the LitePal ORM (org.litepal.LitePal): start it once with the application context
// (LitePal.initialize(this) in Application.onCreate). The database is "litepal.db" in the app's
// database folder; tables are made on first use by DataSupport. A new initialize (a new application, as
// in each Robolectric test) closes the old database and starts afresh.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public class LitePal {
	private static SQLiteOpenHelper sHelper;
	private static final Set<String> sTables = new HashSet<String>();

	public static synchronized void initialize(Context context) {
		if (sHelper != null) {
			sHelper.close();
		}
		sTables.clear();
		// Database name and version are fixed here, and onUpgrade does nothing; real LitePal reads
		// them from litepal.xml.
		sHelper = new SQLiteOpenHelper(context.getApplicationContext() != null
				? context.getApplicationContext() : context, "litepal.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** The database, with the table of the given name created by createSql if this run has not yet. */
	public static synchronized SQLiteDatabase getDatabase(String table, String createSql) {
		if (sHelper == null) {
			throw new IllegalStateException("LitePal.initialize(Context) was not called");
		}
		SQLiteDatabase db = sHelper.getWritableDatabase();
		if (sTables.add(table)) {
			db.execSQL(createSql);
		}
		return db;
	}
}
