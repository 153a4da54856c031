/*
 * Tests the content provider through the application's ContentResolver. It runs inserts, queries,
 * updates and deletes on the favorites, settings and search history tables, both by table uri and
 * by id uri. Each test deletes the rows it made. The last test checks that a query of an unknown
 * path throws IllegalArgumentException and that an insert into an id uri throws
 * android.database.SQLException.
 */
package net.cybelia.spring2011.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import net.cybelia.spring2011.provider.MessageColumn.Favorites;
import net.cybelia.spring2011.provider.MessageColumn.SearchHistory;
import net.cybelia.spring2011.provider.MessageColumn.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void favoritesCrudThroughTheResolver() {
		ContentValues values = new ContentValues();
		values.put(Favorites.MESSAGE, "新年快乐");
		values.put(Favorites.COLUMN_ID, 3);
		values.put(Favorites.ADD_TIME, 100L);
		// Both rows share column id 3 and differ in add time, 100 and 200. The later row is
		// expected first in the default order.
		Uri first = resolver.insert(Favorites.CONTENT_URI, values);
		values.put(Favorites.MESSAGE, "中秋快乐");
		values.put(Favorites.ADD_TIME, 200L);
		Uri second = resolver.insert(Favorites.CONTENT_URI, values);
		assertNotNull(first);

		// default order is newest first
		try (Cursor c = resolver.query(Favorites.CONTENT_URI, new String[] { Favorites.MESSAGE }, null, null, null)) {
			assertEquals(2, c.getCount());
			c.moveToFirst();
			assertEquals("中秋快乐", c.getString(0));
		}

		ContentValues changed = new ContentValues();
		changed.put(Favorites.MESSAGE, "元宵快乐");
		// An id uri addresses exactly one row, so the update count is 1.
		assertEquals(1, resolver.update(first, changed, null, null));
		try (Cursor c = resolver.query(first, new String[] { Favorites.MESSAGE }, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("元宵快乐", c.getString(0));
		}

		// an id uri's where clause narrows the single-row delete
		assertEquals(0, resolver.delete(second, Favorites.COLUMN_ID + "=?", new String[] { "9" }));
		assertEquals(1, resolver.delete(second, null, null));
		// Only the first row is left, so a delete over the whole table counts 1.
		assertEquals(1, resolver.delete(Favorites.CONTENT_URI, null, null));
	}

	@Test
	public void settingsAndSearchHistoryRows() {
		ContentValues setting = new ContentValues();
		setting.put(Settings.KEY, "text_size");
		setting.put(Settings.VALUE, "2");
		long settingId = ContentUris.parseId(resolver.insert(Settings.CONTENT_URI, setting));
		setting.put(Settings.VALUE, "3");
		// The update selects by key on the table uri. The new value is then read back through the
		// id taken from the insert uri.
		assertEquals(1, resolver.update(Settings.CONTENT_URI, setting, Settings.KEY + "=?", new String[] { "text_size" }));
		try (Cursor c = resolver.query(ContentUris.withAppendedId(Settings.CONTENT_URI, settingId),
				new String[] { Settings.VALUE }, null, null, null)) {
			c.moveToFirst();
			assertEquals("3", c.getString(0));
		}

		ContentValues keyword = new ContentValues();
		keyword.put(SearchHistory.KEYWORDS, "春节");
		keyword.put(SearchHistory.ADD_TIME, "1");
		Uri row = resolver.insert(SearchHistory.CONTENT_URI, keyword);
		try (Cursor c = resolver.query(SearchHistory.CONTENT_URI, new String[] { SearchHistory.KEYWORDS }, null, null, null)) {
			assertEquals(1, c.getCount());
		}
		assertEquals(1, resolver.delete(row, null, null));
		assertEquals(1, resolver.delete(ContentUris.withAppendedId(Settings.CONTENT_URI, settingId), null, null));
	}

	@Test
	public void unknownUrisAreRefused() {
		Uri unknown = Uri.parse("content://" + MessageColumn.AUTHORITY + "/unknown");
		try {
			resolver.query(unknown, null, null, null, null);
			fail("query of an unknown uri");
		} catch (IllegalArgumentException expected) {
		}
		try {
			// The values are empty here, so the refusal comes from the uri itself.
			resolver.insert(ContentUris.withAppendedId(Favorites.CONTENT_URI, 1), new ContentValues());
			fail("insert into an id uri");
		} catch (android.database.SQLException expected) {
		}
	}
}
