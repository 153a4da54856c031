/*
 * Drives the search screen under Robolectric. Seeded message rows feed the results screen, and
 * submitted keywords build a history list that can be searched again, deleted one entry at a time
 * or cleared. setUp points a system property at a temporary folder that is new for each test,
 * where the rows are seeded, and tearDown clears the property afterwards. Checks cover launched
 * intents, list contents and the stored Keyword rows.
 */
package net.cybelia.spring2011.activity;

import static net.cybelia.spring2011.activity.MessageListActivityTest.await;
import static net.cybelia.spring2011.activity.MessageListActivityTest.list;
import static net.cybelia.spring2011.activity.MessageListActivityTest.seed;
import static net.cybelia.spring2011.activity.MessageListActivityTest.startNext;
import static net.cybelia.spring2011.activity.MessageListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.litepal.Keyword;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Rule
	public TemporaryFolder store = new TemporaryFolder();

	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		System.setProperty("bmob.store.dir", store.getRoot().getPath());
	}

	@After
	public void tearDown() {
		System.clearProperty("bmob.store.dir");
	}

	/**
	 * Reads the history as the list shows it. A hidden list counts as empty even if its adapter
	 * still holds rows, so after clearing the result has length zero. Each item is cast to
	 * Keyword.
	 */
	private static String[] history(SearchActivity a) {
		ListView list = list(a, R.id.listKeyword);
		String[] words = new String[list.getVisibility() == View.VISIBLE ? list.getCount() : 0];
		for (int i = 0; i < words.length; i++) {
			words[i] = ((Keyword) list.getItemAtPosition(i)).getKeyword();
		}
		return words;
	}

	/**
	 * Takes the same path as a user: it fills the field, then clicks the button. An empty string
	 * exercises the refusal branch.
	 */
	private static void search(SearchActivity a, String keyword) {
		((EditText) a.findViewById(R.id.editKeyword)).setText(keyword);
		a.findViewById(R.id.btnSearch).performClick();
	}

	@Test
	public void searchKeepsHistoryAndShowsHighlightedServerResults() throws Exception {
		seed(store.getRoot(), "Message",
				new Object[] { "s1", "2020-01-01 10:00:00", "春节快乐，春节好", 3 },
				new Object[] { "s2", "2020-01-02 10:00:00", "中秋快乐", 4 });
		SearchActivity.open(MessageListActivityTest.host());
		final SearchActivity a = startNext(SearchActivity.class);

		// an empty keyword is refused
		search(a, "");
		// A refused search marks the field with an error and starts no activity.
		assertNotNull(((EditText) a.findViewById(R.id.editKeyword)).getError());
		assertNull(shadowOf(app).getNextStartedActivity());

		search(a, "春节");
		// The intent is kept because it is later used to build the results activity.
		Intent results = shadowOf(app).getNextStartedActivity();
		assertEquals(MessageListActivity.ACTION_SEARCH, results.getAction());
		search(a, "中秋");
		Thread.sleep(2); // the history orders by the save time in ms
		search(a, "春节");
		// Searching 春节 a second time adds no duplicate. The list stays at two entries, and the
		// repeated word moves to the top because its save time is newest.
		await(() -> history(a).length == 2 && "春节".equals(history(a)[0]));
		assertEquals("中秋", history(a)[1]);

		// the results screen: server messages containing the keyword, the keyword in red
		final MessageListActivity r = org.robolectric.Robolectric.buildActivity(MessageListActivity.class, results)
				.setup().get();
		assertEquals(app.getString(R.string.search_result_format, "春节"), text(r, R.id.textTitle));
		final ListView list = list(r, R.id.listMessage);
		await(() -> list.getAdapter().getCount() == 2);
		Spanned shown = (Spanned) ((TextView) list(r, R.id.listMessage).getChildAt(0)
				.findViewById(R.id.textMessage)).getText();
		ForegroundColorSpan[] spans = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
		// The first seeded message holds the keyword twice, so there are two spans. In 春节快乐，春节好
		// the second occurrence follows four characters and a comma, so it starts at index 5.
		assertEquals(2, spans.length);
		assertEquals(5, shown.getSpanStart(spans[1]));

		// a history item searches again
		shadowOf(app).clearNextStartedActivities();
		ListView words = list(a, R.id.listKeyword);
		words.performItemClick(words.getChildAt(1), 1, 1);
		assertEquals("中秋", shadowOf(app).getNextStartedActivity()
				.getStringExtra(MessageListActivity.EXTRA_COLUMN_NAME));

		// delete one, then all
		await(() -> history(a)[0].equals("中秋"));
		list(a, R.id.listKeyword).getChildAt(1).findViewById(R.id.btnDelete).performClick();
		await(() -> history(a).length == 1);
		// The deletion reaches the database as well as the list, so the one Keyword row left is
		// 中秋.
		assertEquals("中秋", DataSupport.where().find(Keyword.class).get(0).getKeyword());
		a.findViewById(R.id.textClear).performClick();
		await(() -> history(a).length == 0);
		assertTrue(DataSupport.where().find(Keyword.class).isEmpty());
		// With no history left, the hint view is shown instead.
		assertEquals(View.VISIBLE, a.findViewById(R.id.textHint).getVisibility());
	}
}
