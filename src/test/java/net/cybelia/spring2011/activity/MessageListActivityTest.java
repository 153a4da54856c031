/*
 * Robolectric tests for the message list screen and the screens reached from it. The static
 * helpers at the top seed server rows as JSON table files under bmob.store.dir, open a screen
 * through its static opener from a plain host activity, and build the activity from the intent
 * that opener started; other test classes in this package reuse them. Lists are given a fixed 480
 * by 20000 size so their rows get views, and await idles the main looper until background loads
 * have posted back. The tests cover paging with local caching through LitePal, reloading on a
 * connectivity broadcast, item buttons and the option dialog, deleting favorites, and the error
 * report saved to the store.
 */
package net.cybelia.spring2011.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.data.MessageWrap;
import net.cybelia.spring2011.litepal.Favorites;
import net.cybelia.spring2011.litepal.LocalMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

	/**
	 * The folder bmob.store.dir points at; seed writes table files here and tests read saved rows
	 * back from it.
	 */
	@Rule
	public TemporaryFolder store = new TemporaryFolder();

	final Application app = RuntimeEnvironment.getApplication();
	/** The caller the screens are opened from, as the program opens them from its screens. */
	final Activity host = host();

	/**
	 * Static so other test classes can build the same kind of caller; each call builds a new plain
	 * activity.
	 */
	static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Before
	public void setUp() {
		// Set before the host opens any screen, so every load and save in the test uses this
		// folder.
		System.setProperty("bmob.store.dir", store.getRoot().getPath());
	}

	@After
	public void tearDown() {
		System.clearProperty("bmob.store.dir");
	}

	// ---- helpers shared by this package's tests ----

	/** Idles the main looper until the condition holds (background tasks post back to it), 5 s at most. */
	static void await(Callable<Boolean> done) throws Exception {
		// A 5000 ms deadline; the looper is idled before each check, so a condition already met
		// returns without sleeping.
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			// Fails with "timed out" past the deadline; otherwise sleeps 5 ms so background
			// threads can post their results.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	/** Writes Bmob rows {objectId, updatedAt, message, columnId} into the stand-in's store. */
	static void seed(File dir, String table, Object[]... rows) throws Exception {
		// Each row is {objectId, time, message, columnId}; the one time fills both createdAt and
		// updatedAt, and every row gets the same author.
		JSONArray array = new JSONArray();
		for (Object[] r : rows) {
			array.put(new JSONObject().put("objectId", r[0]).put("createdAt", r[1]).put("updatedAt", r[1])
					.put("message", r[2]).put("columnId", r[3]).put("author", "小王"));
		}
		// Overwrites the table file, so seeding with no rows empties the table; UTF-8 keeps the
		// Chinese text intact.
		try (FileOutputStream out = new FileOutputStream(new File(dir, table + ".json"))) {
			out.write(array.toString().getBytes("UTF-8"));
		}
	}

	/** The activity the last startActivity call asked for, built with that intent. */
	static <T extends Activity> T startNext(Class<T> c) {
		// Checks that the next start request targets class c, then builds that activity with the
		// same intent so its extras reach onCreate.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(c.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	static ListView list(Activity a, int id) {
		// A measure and layout at 480 by 20000 px, tall enough for every row in these tests; call
		// it again after the adapter changes so getChildAt and getLastVisiblePosition see the new
		// rows.
		ListView list = a.findViewById(id);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		return list;
	}

	/** Clicks item {@code which} of the program's option dialog (a list set as the dialog's view). */
	static void chooseOption(int which) {
		// Takes the most recently shown dialog and searches its whole view tree for the first
		// ListView.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView options = findList(dialog.getWindow().getDecorView());
		// No view, with position and id both equal to which; idling afterwards lets the chosen
		// action post its results.
		options.performItemClick(null, which, which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first: returns the first ListView met, or null when the tree has none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// ---- tests ----

	@Test
	public void columnListPagesFromServerCachesAndThenServesFromCache() throws Exception {
		// 25 rows in column 3, then one row in column 4 that must never appear in this list.
		Object[][] rows = new Object[26][];
		for (int i = 0; i < 25; i++) {
			// %02d gives row i the minute i, so later rows are newer and newest first puts 新年快乐24
			// on top.
			rows[i] = new Object[] { "m" + i, String.format("2020-01-01 10:%02d:00", i), "新年快乐" + i, 3 };
		}
		rows[25] = new Object[] { "other", "2020-02-01 10:00:00", "中秋快乐", 4 };
		seed(store.getRoot(), "Message", rows);

		MessageListActivity.openMessageList(host, "春节", 3);
		final MessageListActivity a = startNext(MessageListActivity.class);
		assertEquals("春节", text(a, R.id.textTitle));
		final ListView list = list(a, R.id.listMessage);
		// The first page holds 20 of the 25 rows plus the footer row, and those 20 are cached
		// locally.
		await(() -> list.getAdapter().getCount() == 21); // 20 messages + footer
		assertEquals("新年快乐24", ((MessageWrap) list.getItemAtPosition(0)).getMessage());
		assertEquals(20, DataSupport.where("columnId = ?", "3").find(LocalMessage.class).size());

		// the footer reached: the next page (5 more) is asked for, shown and cached, and paging ends
		list(a, R.id.listMessage);
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // still loading: no page skipped
		// 25 messages plus the footer row: the second page held only 5, fewer than 20, so paging
		// ends and the footer is hidden.
		await(() -> list.getAdapter().getCount() == 26);
		// The oldest row comes last, at position 24.
		assertEquals("新年快乐0", ((MessageWrap) list.getItemAtPosition(24)).getMessage());
		assertEquals(25, DataSupport.where("columnId = ?", "3").find(LocalMessage.class).size());
		assertEquals(View.GONE, a.findViewById(R.id.footer).getVisibility());

		// with the server gone, the cache serves the same page, newest first
		seed(store.getRoot(), "Message");
		MessageListActivity.openMessageList(host, "春节", 3);
		MessageListActivity b = startNext(MessageListActivity.class);
		final ListView cached = list(b, R.id.listMessage);
		await(() -> cached.getAdapter().getCount() == 21);
		assertEquals("新年快乐24", ((MessageWrap) cached.getItemAtPosition(0)).getMessage());
		// The 20 cached rows, newest first, run from 24 down to 5.
		assertEquals("新年快乐5", ((MessageWrap) cached.getItemAtPosition(19)).getMessage());

		// the write button opens the recommend screen on this column
		b.findViewById(R.id.btnRight).performClick();
		Intent write = shadowOf(app).getNextStartedActivity();
		assertEquals(RecommendActivity.class.getName(), write.getComponent().getClassName());
		// The write screen receives this column's id under extra_column_id.
		assertEquals(3, write.getIntExtra("extra_column_id", 0));
	}

	@Test
	public void emptyColumnShowsEmptyTextAndReloadsOnConnectivityChange() throws Exception {
		// Column 9 has no seeded rows, so the empty text shows and the footer stays hidden.
		MessageListActivity.openMessageList(host, "端午", 9);
		final MessageListActivity a = startNext(MessageListActivity.class);
		await(() -> a.findViewById(R.id.textEmpty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.footer).getVisibility());

		seed(store.getRoot(), "Message", new Object[] { "d1", "2020-06-01 08:00:00", "端午安康", 9 });
		// The connectivity broadcast reloads the open list, which now finds the one seeded row: 1
		// message plus the footer gives 2.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		final ListView list = list(a, R.id.listMessage);
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals(View.GONE, a.findViewById(R.id.textEmpty).getVisibility());
	}

	@Test
	public void itemButtonsAndMoreOptions() throws Exception {
		seed(store.getRoot(), "Message", new Object[] { "k1", "2020-01-01 10:00:00", "元宵快乐", 5 });
		MessageListActivity.openMessageList(host, "元宵", 5);
		MessageListActivity a = startNext(MessageListActivity.class);
		final ListView list = list(a, R.id.listMessage);
		await(() -> list.getAdapter().getCount() == 2);
		// Lays out the loaded row so getChildAt(0) returns its view.
		list(a, R.id.listMessage);
		View item = list.getChildAt(0);

		item.findViewById(R.id.btnCard).performClick();
		Intent card = shadowOf(app).getNextStartedActivity();
		assertEquals(CardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("元宵快乐", ((MessageWrap) card.getSerializableExtra("extra_message")).getMessage());

		item.findViewById(R.id.btnSendSMS).performClick();
		// The started intent wraps the SMS intent in EXTRA_INTENT; that inner intent carries the
		// message as sms_body.
		Intent sms = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("元宵快乐", sms.getStringExtra("sms_body"));

		item.findViewById(R.id.btnSendWX).performClick();
		Intent wx = shadowOf(app).getNextStartedActivity();
		// Aimed at a fixed package, with the message as EXTRA_TEXT.
		assertEquals("com.tencent.mm", wx.getPackage());
		assertEquals("元宵快乐", wx.getStringExtra(Intent.EXTRA_TEXT));

		item.findViewById(R.id.btnMore).performClick();
		chooseOption(0); // QQ
		assertEquals("com.tencent.mobileqq", shadowOf(app).getNextStartedActivity().getPackage());

		item.findViewById(R.id.btnMore).performClick();
		chooseOption(3); // details, editable
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(MessageDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertTrue(details.getBooleanExtra("extra_editable", false));

		item.findViewById(R.id.btnMore).performClick();
		chooseOption(4); // copy
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("元宵快乐", cm.getPrimaryClip().getItemAt(0).getText().toString());

		item.findViewById(R.id.btnMore).performClick();
		chooseOption(5); // add to favorites
		assertEquals(app.getString(R.string.favorite_success), ShadowToast.getTextOfLatestToast());
		item.findViewById(R.id.btnMore).performClick();
		// Adding the same message a second time only shows the already-favorited toast, and one
		// row is stored.
		chooseOption(5);
		assertEquals(app.getString(R.string.favorited), ShadowToast.getTextOfLatestToast());
		assertEquals(1, DataSupport.where("objectId = ?", "k1").find(Favorites.class).size());
	}

	@Test
	public void favoritesDeleteOneThenAllAfterConfirming() throws Exception {
		// Three favorites saved straight into the local database; the list shows them plus the
		// footer row, hence 4.
		new Favorites("新年快乐", 3, "a", "f1", null).save();
		new Favorites("中秋快乐", 4, "b", "f2", null).save();
		new Favorites("国庆快乐", 5, "c", "f3", null).save();

		MessageListActivity.openFavorites(host, app.getString(R.string.favorites));
		final MessageListActivity a = startNext(MessageListActivity.class);
		final ListView list = list(a, R.id.listMessage);
		await(() -> list.getAdapter().getCount() == 4);
		// The right button is visible while favorites exist and gone once all are deleted.
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnRight).getVisibility());

		list(a, R.id.listMessage);
		String first = ((MessageWrap) list.getItemAtPosition(0)).getMessage();
		list.getChildAt(0).findViewById(R.id.btnMore).performClick();
		// On the favorites list option 5 deletes; the row leaves both the adapter and the
		// database.
		chooseOption(5); // delete
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(0, DataSupport.where("message = ?", first).find(Favorites.class).size());

		a.findViewById(R.id.btnRight).performClick();
		android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // the "ok" label
		// Lets the delete-all run before the database and views are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, DataSupport.where().find(Favorites.class).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.textEmpty).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btnRight).getVisibility());
	}

	@Test
	public void detailsFromTheListThenErrorReportSavedToServer() throws Exception {
		seed(store.getRoot(), "Message", new Object[] { "e1", "2020-01-01 10:00:00", "国庆快乐", 7 });
		MessageListActivity.openMessageList(host, "国庆", 7);
		MessageListActivity listScreen = startNext(MessageListActivity.class);
		final ListView list = list(listScreen, R.id.listMessage);
		await(() -> list.getAdapter().getCount() == 2);
		// Opened from the server list, the details screen shows the message read-only.
		list.performItemClick(list.getChildAt(0), 0, 0);

		MessageDetailsActivity d = startNext(MessageDetailsActivity.class);
		assertEquals("国庆快乐", text(d, R.id.editMessage));
		assertFalse(d.findViewById(R.id.editMessage).isEnabled());
		assertEquals(app.getString(R.string.recommend_author_format, "小王"), text(d, R.id.textAuthor));
		d.findViewById(R.id.btnCopy).performClick();
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("国庆快乐", cm.getPrimaryClip().getItemAt(0).getText().toString());
		d.findViewById(R.id.btnShare).performClick();
		// Awaited, since the share fragment may be added only after a looper pass.
		await(() -> d.getSupportFragmentManager().findFragmentByTag("MessageDetailsActivity_share") != null);

		assertEquals(View.VISIBLE, d.findViewById(R.id.btnError).getVisibility());
		d.findViewById(R.id.btnError).performClick();
		final ReportErrorActivity r = startNext(ReportErrorActivity.class);

		// nothing ticked or typed is refused
		r.findViewById(R.id.btnCommit).performClick();
		// Commit with nothing chosen shows the empty-content toast.
		assertEquals(app.getString(R.string.content_is_empty), ShadowToast.getTextOfLatestToast());

		LinearLayout causes = r.findViewById(R.id.groupCause);
		// One check box per cause_options entry.
		assertEquals(app.getResources().getStringArray(R.array.cause_options).length, causes.getChildCount());
		((CheckBox) causes.getChildAt(1)).setChecked(true);
		((EditText) r.findViewById(R.id.editCause)).setText("错字");  // ticks the last box, "other"
		r.findViewById(R.id.btnCommit).performClick();
		await(r::isFinishing);
		JSONObject row = new JSONArray(new String(Files.readAllBytes(
				new File(store.getRoot(), "MessageError.json").toPath()), "UTF-8")).getJSONObject(0);
		// The report carries the message's objectId as messageId, and its columnId.
		assertEquals("e1", row.getString("messageId"));
		assertEquals(7, row.getInt("columnId"));
		String[] options = app.getResources().getStringArray(R.array.cause_options);
		// Causes are numbered from 1 and joined by newlines: box 1 becomes "2." plus option 1, the
		// typed text ticks the last box so "6." plus option 5 follows, then the typed text; so
		// cause_options has six entries.
		assertEquals("2." + options[1] + "\n6." + options[5] + "\n错字", row.getString("error"));
		// An objectId is filled in when the row is saved.
		assertNotNull(row.getString("objectId"));
	}
}
