/*
 * Robolectric tests for the write screen. Each opens RecommendActivity through its static open
 * from a plain host, waits for the category spinner, then submits; refusals are checked by toast
 * and by MessageRecommend.json not existing under bmob.store.dir, and successes by that table's
 * row and by the matching LocalRecommend record. Helpers and the host come from
 * MessageListActivityTest.
 */
package net.cybelia.spring2011.activity;

import static net.cybelia.spring2011.activity.MessageListActivityTest.await;
import static net.cybelia.spring2011.activity.MessageListActivityTest.chooseOption;
import static net.cybelia.spring2011.activity.MessageListActivityTest.list;
import static net.cybelia.spring2011.activity.MessageListActivityTest.startNext;
import static net.cybelia.spring2011.activity.MessageListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.app.IntArrayAdapter;
import net.cybelia.spring2011.litepal.LocalRecommend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

	@Rule
	public TemporaryFolder store = new TemporaryFolder();

	final Application app = RuntimeEnvironment.getApplication();
	final Activity host = MessageListActivityTest.host();

	@Before
	public void setUp() {
		System.setProperty("bmob.store.dir", store.getRoot().getPath());
	}

	@After
	public void tearDown() {
		System.clearProperty("bmob.store.dir");
	}

	/**
	 * Returns only once the category spinner has an adapter, so selection and submit checks see
	 * the loaded categories.
	 */
	private RecommendActivity openWrite(int columnId) throws Exception {
		RecommendActivity.open(host, columnId);
		final RecommendActivity a = startNext(RecommendActivity.class);
		final Spinner spinner = a.findViewById(R.id.spinnerCategory);
		await(() -> spinner.getAdapter() != null);
		return a;
	}

	@Test
	public void writeSavesToServerAndLocallyThenShowsInRecommendedList() throws Exception {
		final RecommendActivity a = openWrite(121);
		Spinner spinner = a.findViewById(R.id.spinnerCategory);
		// The spinner starts on the column the screen was opened with; getValue maps the position
		// back to that id.
		assertEquals(121, ((IntArrayAdapter) spinner.getAdapter()).getValue(spinner.getSelectedItemPosition()));

		// an empty message is refused
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals(app.getString(R.string.content_is_empty), ShadowToast.getTextOfLatestToast());
		// A refused submit writes no table file at all.
		assertFalse(new File(store.getRoot(), "MessageRecommend.json").exists());

		// the author keeps at most 32 GBK bytes: 16 Chinese characters
		EditText author = a.findViewById(R.id.editAuthor);
		author.setText("一二三四五六七八九十一二三四五六七八九十");
		// Of the twenty characters set, the first sixteen remain: 16 × 2 GBK bytes = 32; the rest
		// are cut rather than the whole text refused.
		assertEquals("一二三四五六七八九十一二三四五六", author.getText().toString());
		// at the limit, text typed over a selection takes the selection's place
		author.getText().replace(0, 16, "小明");
		assertEquals("小明", author.getText().toString());

		((EditText) a.findViewById(R.id.editMessage)).setText("新年新气象");
		a.findViewById(R.id.btnSubmit).performClick();
		// The screen finishes once the message is saved.
		await(a::isFinishing);
		JSONArray rows = new JSONArray(new String(Files.readAllBytes(
				new File(store.getRoot(), "MessageRecommend.json").toPath()), "UTF-8"));
		JSONObject row = rows.getJSONObject(0);
		assertEquals("新年新气象", row.getString("message"));
		assertEquals(121, row.getInt("columnId"));
		List<LocalRecommend> local = DataSupport.where().find(LocalRecommend.class);
		// The local record keeps the objectId the server row got.
		assertEquals(row.getString("objectId"), local.get(0).getObjectId());

		// the right button of the write screen opens the recommended list, which shows it
		RecommendActivity b = openWrite(0);
		b.findViewById(R.id.btnRight).performClick();
		final MessageListActivity listScreen = startNext(MessageListActivity.class);
		assertEquals(app.getString(R.string.my_recommend_message), text(listScreen, R.id.textTitle));
		final ListView listView = list(listScreen, R.id.listMessage);
		// One recommendation plus the footer row.
		await(() -> listView.getAdapter().getCount() == 2);
		list(listScreen, R.id.listMessage).getChildAt(0).findViewById(R.id.btnMore).performClick();
		// Deleting removes the local record, and the emptied list shows its empty text.
		chooseOption(5); // delete
		assertTrue(DataSupport.where().find(LocalRecommend.class).isEmpty());
		assertEquals(View.VISIBLE, listScreen.findViewById(R.id.textEmpty).getVisibility());
	}

	@Test
	public void imageColumnNeedsAnImageAddress() throws Exception {
		// Column 1007 shows the image address field.
		RecommendActivity a = openWrite(1007);
		EditText image = a.findViewById(R.id.editImage);
		assertEquals(View.VISIBLE, image.getVisibility());
		((EditText) a.findViewById(R.id.editMessage)).setText("看图");
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals(app.getString(R.string.url_is_empty), ShadowToast.getTextOfLatestToast());
		image.setText("not a url");
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals(app.getString(R.string.url_format_error), ShadowToast.getTextOfLatestToast());
		// Neither refusal wrote a table file.
		assertFalse(new File(store.getRoot(), "MessageRecommend.json").exists());
	}
}
