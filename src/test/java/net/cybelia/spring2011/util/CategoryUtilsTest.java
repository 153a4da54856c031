/*
 * Loads each category XML resource through CategoryUtils and checks the counts, the resolved names
 * and the ids of known entries. parse asserts the rules every category must keep and returns
 * column id to name in file order. A repeated id would shrink the map and fail the distinctness
 * check.
 */
package net.cybelia.spring2011.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.util.CategoryUtils.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private Map<Integer, String> parse(int xml, int size, boolean festivals) {
		List<Category> list = CategoryUtils.getCategory(context, xml);
		assertEquals(size, list.size());
		Map<Integer, String> names = new LinkedHashMap<>();
		for (Category c : list) {
			// names and descriptions are text, not the resource names of the file
			assertFalse(c.toString(), c.getName().matches("[a-z_]+"));
			assertFalse(c.toString(), c.getDescription().matches("[a-z_]+"));
			// Every category needs a non-zero icon. Its festival flag must match the file: true
			// only for the festivals file.
			assertNotEquals(c.toString(), 0, c.getIcon());
			assertEquals(c.toString(), festivals, c.isFestivals());
			names.put(c.getColumnId(), c.getName());
		}
		assertEquals("column ids are distinct", size, names.size());
		return names;
	}

	@Test
	public void categoryFilesResolve() {
		Map<Integer, String> festivals = parse(R.xml.festivals, 38, true);
		assertEquals("春节", festivals.get(Category.COLUMN_ID_CHUNJIE));
		assertEquals("中秋节", festivals.get(Category.COLUMN_ID_ZHONGQIUJIE));
		// Entry 4 of getFestivals must be the spring festival, with a validity of 3.
		Category springFestival = CategoryUtils.getFestivals(context).get(4);
		assertEquals(Category.COLUMN_ID_CHUNJIE, springFestival.getColumnId());
		assertEquals(3, springFestival.getValidity());

		assertEquals("生日", parse(R.xml.common, 17, false).get(Category.COLUMN_ID_BIRTHDAY));
		Map<Integer, String> other = parse(R.xml.other, 14, false);
		assertTrue(other.containsKey(Category.COLUMN_ID_JOKES));
		assertTrue(other.containsKey(Category.COLUMN_ID_INTERESTING_IMAGE));

		Map<Integer, String> favorites = parse(R.xml.hot_favorites, 2, false);
		assertEquals("我的收藏", favorites.get(Category.COLUMN_ID_FAVORITES));
		assertEquals("我要推荐", favorites.get(Category.COLUMN_ID_RECOMMEND));
		Map<Integer, String> hotCommon = parse(R.xml.hot_common, 8, false);
		assertEquals("图说笑话", hotCommon.get(Category.COLUMN_ID_JOKES_CONTENT));
		assertEquals("搞笑图", hotCommon.get(Category.COLUMN_ID_JOKES_IMAGE));
	}
}
