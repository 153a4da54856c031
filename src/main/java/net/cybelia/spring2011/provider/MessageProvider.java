/*
 * Stores favorites, settings and search-history rows in one SQLite database and serves them
 * through a content provider whose URIs sit under the MessageColumn authority. A static matcher
 * turns each incoming URI into a code naming a table, optionally with a row id taken from the
 * second path segment. Query, insert, update and delete each switch on that code. The helper built
 * in onCreate creates the three tables or rebuilds them on upgrade. Every other method reads
 * mOpenHelper, so onCreate must run first, and writes are announced through the content resolver
 * so cursors returned by query can refresh.
 */
package net.cybelia.spring2011.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import net.cybelia.spring2011.provider.MessageColumn.Favorites;
import net.cybelia.spring2011.provider.MessageColumn.SearchHistory;
import net.cybelia.spring2011.provider.MessageColumn.Settings;

public class MessageProvider extends ContentProvider {
	private static final String TAG = "MessageProvider";

	// URI match codes
	private static final int FAVORITES = 1;

	/**
	 * Odd codes address a whole table and the next even code the single-row form of the same
	 * table, for example 1 for favorites and 2 for favorites/#.
	 */
	private static final int FAVORITES_ID = 2;

	private static final int SEARCH_HISTORY = 3;

	private static final int SEARCH_HISTORY_ID = 4;

	private static final int SETTINGS = 5;

	private static final int SETTINGS_ID = 6;

	/**
	 * Raising this number makes onUpgrade run on devices that already have the database, and that
	 * drops every stored row in all three tables.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * Filled once in the static block, each of these maps a column name a caller may request to
	 * itself; query passes them to the query builder, which resolves requested columns through
	 * them.
	 */
	private static HashMap<String, String> FavoritesMap;
	private static HashMap<String, String> SearchHistoryMap;
	private static HashMap<String, String> SettingsMap;
	/**
	 * Assigned in the static block; URIs not registered there match NO_MATCH, which every switch
	 * sends to its default or fall-through path.
	 */
	private static final UriMatcher sUriMatcher;

	/**
	 * Created in onCreate and shared by all provider calls; the database file itself is only
	 * opened when a readable or writable database is first requested.
	 */
	private DatabaseHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * The null argument selects the default cursor factory, and the fixed name and version tie
		 * every instance to the same database file.
		 */
		DatabaseHelper(Context context) {
			// calls the super constructor, requesting the default cursor
			// factory.
			super(context, MessageColumn.DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each _ID is declared INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid,
			// so the row id that insert gets back equals the new row's _ID.
			db.execSQL("CREATE TABLE " + MessageColumn.Favorites.TABLE_NAME
					+ " (" + Favorites._ID + " INTEGER PRIMARY KEY,"
					+ Favorites.MESSAGE + " TEXT," + Favorites.COLUMN_ID
					+ " INTEGER," + Favorites.MESSAGE_ID + " INTEGER,"
					+ Favorites.ADD_TIME + " INTEGER);");
			db.execSQL("CREATE TABLE " + MessageColumn.Settings.TABLE_NAME
					+ " (" + Settings._ID + " INTEGER PRIMARY KEY," + Settings.KEY
					+ " TEXT," + Settings.VALUE + " TEXT" + ");");
			db.execSQL("CREATE TABLE " + MessageColumn.SearchHistory.TABLE_NAME
					+ " (" + SearchHistory._ID + " INTEGER PRIMARY KEY,"
					+ SearchHistory.KEYWORDS + " TEXT,"
					+ SearchHistory.ADD_TIME + " TEXT" + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");

			// IF EXISTS lets the drops succeed even where a table was never created, and onCreate
			// then rebuilds all three tables empty.
			db.execSQL("DROP TABLE IF EXISTS " + Favorites.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + Settings.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + SearchHistory.TABLE_NAME);
			onCreate(db);
		}
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case FAVORITES:
			count = db.delete(Favorites.TABLE_NAME, where, whereArgs);
			break;

		case FAVORITES_ID:
			// For a favorites/12 URI the path segments are "favorites" and "12", so get(1) yields
			// "12"; the # pattern only matches digits. A caller's where clause is wrapped in
			// parentheses and ANDed on, so an OR inside it cannot reach rows beyond that id.
			String favoritesId = uri.getPathSegments().get(1);
			count = db.delete(Favorites.TABLE_NAME, Favorites._ID + "="
					+ favoritesId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case SETTINGS:
			count = db.delete(Settings.TABLE_NAME, where, whereArgs);
			break;
		case SETTINGS_ID:
			String settingsId = uri.getPathSegments().get(1);
			count = db.delete(Settings.TABLE_NAME, Settings._ID + "="
					+ settingsId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case SEARCH_HISTORY:
			count = db.delete(SearchHistory.TABLE_NAME, where, whereArgs);
			break;

		case SEARCH_HISTORY_ID:
			String searchHistoryId = uri.getPathSegments().get(1);
			count = db.delete(SearchHistory.TABLE_NAME, SearchHistory._ID + "="
					+ searchHistoryId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Fires for the URI as given, even when count is 0, so observers of a single-row URI are
		// told only about that row.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, so no MIME type is reported to callers.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri result;
		ContentValues values;
		// Builds a fresh ContentValues so a null argument becomes an empty set of values and the
		// caller's object is not altered by the insert.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId;
		// Only the three table codes are handled here; row URIs and unmatched URIs skip the switch
		// and reach the exception below.
		switch (sUriMatcher.match(uri)) {
		case FAVORITES:
			// SQLiteDatabase.insert returns -1 when the row cannot be written, so only a positive
			// id counts as success.
			rowId = db.insert(Favorites.TABLE_NAME, "", values);
			if (rowId > 0) {
				// A new row with id 7 yields favorites/7 under the authority; observers are told
				// about that row URI and not about the table URI.
				result = ContentUris.withAppendedId(Favorites.CONTENT_URI,
						rowId);
				getContext().getContentResolver().notifyChange(result, null);
				return result;
			}
			break;
		case SEARCH_HISTORY:
			rowId = db.insert(SearchHistory.TABLE_NAME, "", values);
			if (rowId > 0) {
				result = ContentUris.withAppendedId(SearchHistory.CONTENT_URI,
						rowId);
				getContext().getContentResolver().notifyChange(result, null);
				return result;
			}
			break;
		case SETTINGS:
			rowId = db.insert(Settings.TABLE_NAME, "", values);
			if (rowId > 0) {
				result = ContentUris.withAppendedId(Settings.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(result, null);
				return result;
			}
			break;
		}

		// Reached both when an insert fails and when the URI is not one of the three table URIs.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Returning true reports a successful start; any problem opening or creating the database
		// only shows up on the first query or write.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy;

		switch (sUriMatcher.match(uri)) {
		case FAVORITES:
			qb.setTables(Favorites.TABLE_NAME);
			qb.setProjectionMap(FavoritesMap);
			orderBy = TextUtils.isEmpty(sortOrder) ? Favorites.DEFAULT_SORT_ORDER
					: sortOrder;
			break;
		case FAVORITES_ID:
			qb.setTables(Favorites.TABLE_NAME);
			qb.setProjectionMap(FavoritesMap);
			// The builder combines this restriction with the caller's selection using AND, so a
			// row URI never returns rows other than that id.
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));

			orderBy = TextUtils.isEmpty(sortOrder) ? Favorites.DEFAULT_SORT_ORDER
					: sortOrder;
			break;
		case SEARCH_HISTORY:
			qb.setTables(SearchHistory.TABLE_NAME);
			qb.setProjectionMap(SearchHistoryMap);
			// The fallback constant here is "add_time desc", so search history with no sort order
			// given comes back ordered by add_time, highest value first.
			orderBy = TextUtils.isEmpty(sortOrder) ? Favorites.DEFAULT_SORT_ORDER
					: sortOrder;
			break;
		case SEARCH_HISTORY_ID:
			qb.setTables(SearchHistory.TABLE_NAME);
			qb.setProjectionMap(SearchHistoryMap);
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));

			orderBy = TextUtils.isEmpty(sortOrder) ? Favorites.DEFAULT_SORT_ORDER
					: sortOrder;
			break;
		case SETTINGS:
			qb.setTables(Settings.TABLE_NAME);
			qb.setProjectionMap(SettingsMap);
			orderBy = TextUtils.isEmpty(sortOrder) ? Settings.DEFAULT_SORT_ORDER
					: sortOrder;
			break;

		case SETTINGS_ID:
			qb.setTables(Settings.TABLE_NAME);
			qb.setProjectionMap(SettingsMap);
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			orderBy = TextUtils.isEmpty(sortOrder) ? Settings.DEFAULT_SORT_ORDER
					: sortOrder;
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		String groupBy = null;
		String having = null;
		// No grouping or having clause is ever applied; only the selection, its arguments and the
		// chosen order reach the query.
		Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy,
				having, orderBy);
		// Ties the cursor to this URI so the notifyChange calls made by insert, update and delete
		// can tell it that its data changed.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case FAVORITES:
			count = db.update(Favorites.TABLE_NAME, values, where, whereArgs);
			break;
		case FAVORITES_ID:
			// As in delete, the id comes from the second path segment and a caller's where clause
			// is ANDed on in parentheses, limiting the update to that row.
			String favoritesId = uri.getPathSegments().get(1);
			count = db.update(Favorites.TABLE_NAME, values, Favorites._ID + "="
					+ favoritesId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case SEARCH_HISTORY:
			count = db.update(SearchHistory.TABLE_NAME, values, where, whereArgs);
			break;
		case SEARCH_HISTORY_ID:
			String searchHistoryId = uri.getPathSegments().get(1);
			count = db.update(SearchHistory.TABLE_NAME, values,
					SearchHistory._ID + "="
							+ searchHistoryId
							+ (!TextUtils.isEmpty(where) ? " AND ("
									+ where + ')' : ""), whereArgs);
			break;
		case SETTINGS:
			count = db.update(Settings.TABLE_NAME, values, where, whereArgs);
			break;
		case SETTINGS_ID:
			String settingsId = uri.getPathSegments().get(1);
			count = db.update(Settings.TABLE_NAME, values, Settings._ID + "="
					+ settingsId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies even when no row changed, using the URI exactly as passed in.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	static {
		// Runs once when the class loads, before any instance exists, so the matcher and the
		// projection maps are ready for the first call.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(MessageColumn.AUTHORITY, "favorites", FAVORITES);
		sUriMatcher.addURI(MessageColumn.AUTHORITY, "favorites/#",
				FAVORITES_ID);
		sUriMatcher.addURI(MessageColumn.AUTHORITY, "settings", SETTINGS);
		sUriMatcher.addURI(MessageColumn.AUTHORITY, "settings/#", SETTINGS_ID);
		sUriMatcher.addURI(MessageColumn.AUTHORITY, "search_history", SEARCH_HISTORY);
		sUriMatcher.addURI(MessageColumn.AUTHORITY, "search_history/#",
				SEARCH_HISTORY_ID);

		FavoritesMap = new HashMap<String, String>();
		FavoritesMap.put(Favorites._ID, Favorites._ID);
		FavoritesMap.put(Favorites.MESSAGE, Favorites.MESSAGE);
		FavoritesMap.put(Favorites.COLUMN_ID, Favorites.COLUMN_ID);
		FavoritesMap.put(Favorites.MESSAGE_ID, Favorites.MESSAGE_ID);
		FavoritesMap.put(Favorites.ADD_TIME, Favorites.ADD_TIME);
		
		SettingsMap = new HashMap<String, String>();
		SettingsMap.put(Settings._ID, Settings._ID);
		SettingsMap.put(Settings.KEY, Settings.KEY);
		SettingsMap.put(Settings.VALUE, Settings.VALUE);

		SearchHistoryMap = new HashMap<String, String>();
		SearchHistoryMap.put(SearchHistory._ID, SearchHistory._ID);
		SearchHistoryMap.put(SearchHistory.KEYWORDS, SearchHistory.KEYWORDS);
		SearchHistoryMap.put(SearchHistory.ADD_TIME, SearchHistory.ADD_TIME);
	}

}
