/*
 * Robolectric tests that drive the home screen the way a user would: each builds MainActivity,
 * clicks its tabs, rows, grid cells, menu entries or back, and checks which Intent, dialog or
 * toast results. setUp points the system property bmob.store.dir at a fresh temporary folder
 * before any activity is built, and tearDown clears it;
 * startRunsTheUpdateCheckAndTheReminderService relies on this by writing AppVersion.json there
 * before launching. Pages load on a thread pool and post back to the main looper, so tests idle
 * that looper, directly or through awaitLoaded, before reading lists, dialogs or started intents.
 */
package net.cybelia.spring2011.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import net.cybelia.spring2011.NotifyService;
import net.cybelia.spring2011.R;
import net.cybelia.spring2011.config.Configuration;
import net.cybelia.spring2011.util.ShortcutUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * A new folder for each test, so files one test writes never reach the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The shadow of this application records started activities, services and popups, which next()
	 * and the tests read back.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Set before any activity is built, so the activity's startup reads from this folder.
		System.setProperty("bmob.store.dir", folder.getRoot().getPath());
	}

	@After
	public void tearDown() {
		System.clearProperty("bmob.store.dir");
	}

	/**
	 * setup() runs create, start, resume and visible, so views and fragments exist on return,
	 * though the pages may still be loading.
	 */
	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Removes and returns the oldest recorded start request, so each call consumes one intent; it
	 * gives null when none is pending.
	 */
	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Lets the pages' loading tasks (thread pool, result on the main looper) finish; bounded. */
	private static void awaitLoaded(View page) throws InterruptedException {
		View progress = page.findViewById(R.id.progress);
		// Up to 500 rounds of 10 ms, about five seconds; each round idles the looper so results
		// posted from the pool are delivered, and the loop stops as soon as the progress view is
		// hidden.
		for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails here if loading never finished, instead of letting later asserts read an empty
		// page.
		assertEquals(View.GONE, progress.getVisibility());
	}

	/** The clickable row of the index-th item of a Hot tab group. */
	private static ViewGroup row(ViewGroup group, int index) {
		ViewGroup item = (ViewGroup) group.getChildAt(index);
		// The row is the first child that has a click listener, so non-clickable children of the
		// item are skipped.
		for (int i = 0; i < item.getChildCount(); i++) {
			if (item.getChildAt(i).hasOnClickListeners()) {
				return (ViewGroup) item.getChildAt(i);
			}
		}
		throw new AssertionError("no row");
	}

	private static String title(ViewGroup row) {
		// Relies on the row's second child being a group whose first child is the title TextView;
		// a layout change there makes these casts throw.
		return ((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getText().toString();
	}

	@Test
	public void tabsAndPagerStayInStep() {
		MainActivity activity = launch();
		ViewPager pager = activity.findViewById(R.id.bodyPager);
		RadioButton hot = activity.findViewById(R.id.btnHot);
		assertTrue(hot.isChecked());
		// Four pages, one per tab, in the same order as the tabs array below.
		assertEquals(4, pager.getAdapter().getCount());
		int[] tabs = { R.id.btnHot, R.id.btnFestival, R.id.btnCommon, R.id.btnOther };
		// Pages are visited out of order so a wrong index mapping fails; the second loop checks
		// the other direction, pager to radio button.
		for (int page : new int[] { 2, 1, 3, 0 }) {
			activity.findViewById(tabs[page]).performClick();
			assertEquals(page, pager.getCurrentItem());
		}
		for (int page : new int[] { 3, 1, 2, 0 }) {
			pager.setCurrentItem(page);
			assertTrue(((RadioButton) activity.findViewById(tabs[page])).isChecked());
		}
	}

	@Test
	public void hotTabListsNextFestivalsAndGroups() throws Exception {
		MainActivity activity = launch();
		// Fragment 0 is the Hot page; its rows exist only once its loading has finished.
		awaitLoaded(activity.getSupportFragmentManager().getFragments().get(0).getView());
		LinearLayout festivals = activity.findViewById(R.id.groupFestival);
		assertEquals(4, festivals.getChildCount());
		int last = -1;
		for (int i = 0; i < 4; i++) {
			ViewGroup row = row(festivals, i);
			String remain = ((TextView) row.getChildAt(2)).getText().toString();
			// The label is either 今天, counted as 0, or text whose digits remain after every
			// non-digit is stripped, e.g. a label with 12 in it parses to 12; days must not
			// decrease from row to row and never pass 366.
			int days = remain.equals("今天") ? 0 : Integer.parseInt(remain.replaceAll("\\D", ""));
			assertTrue(remain, days >= last && days <= 366);
			last = days;
		}
		ViewGroup first = row(festivals, 0);
		first.performClick();
		Intent list = next();
		assertEquals(MessageListActivity.ACTION_MESSAGES, list.getAction());
		// The column name passed on is the row's own title text.
		assertEquals(title(first), list.getStringExtra(MessageListActivity.EXTRA_COLUMN_NAME));

		ViewGroup favorites = activity.findViewById(R.id.groupFavorites);
		// In the favorites group, row 0 opens the favorites list and row 1 opens
		// RecommendActivity.
		assertEquals(app.getString(R.string.favorites), title(row(favorites, 0)));
		row(favorites, 0).performClick();
		assertEquals(MessageListActivity.ACTION_FAVORITES, next().getAction());
		row(favorites, 1).performClick();
		assertEquals(RecommendActivity.class.getName(), next().getComponent().getClassName());

		ViewGroup common = activity.findViewById(R.id.groupCommon);
		row(common, 0).performClick();
		list = next();
		assertEquals(app.getString(R.string.category_birthday), list.getStringExtra(MessageListActivity.EXTRA_COLUMN_NAME));
		// Common row 0 is the birthday column with id 67, the same id OnlineConfigTest filters
		// out.
		assertEquals(67, list.getIntExtra(MessageListActivity.EXTRA_COLUMN_ID, 0));
		// Rows 6 and 7 open the joke lists with their own actions instead of ACTION_MESSAGES.
		row(common, 6).performClick();
		assertEquals(MessageListActivity.ACTION_JOKE_CONTENT, next().getAction());
		row(common, 7).performClick();
		assertEquals(MessageListActivity.ACTION_JOKE_IMAGE, next().getAction());
	}

	@Test
	public void categoryTabsShowTheirGridAndOpenAColumn() throws Exception {
		MainActivity activity = launch();
		// Taken from resources, so the divisibility check below follows whatever column count is
		// configured.
		int columns = app.getResources().getInteger(R.integer.grid_num_columns);
		for (int page = 1; page < 4; page++) {
			View root = activity.getSupportFragmentManager().getFragments().get(page).getView();
			awaitLoaded(root);
			GridView grid = root.findViewById(R.id.gridCategory);
			int count = grid.getAdapter().getCount();
			// More than one row and no partly filled last row: with 4 columns, 8 cells pass while
			// 4 or 10 fail.
			assertTrue(count > columns && count % columns == 0);
			// The cell is built from the adapter directly, so the grid needs no layout pass.
			View cell = grid.getAdapter().getView(0, null, grid);
			grid.performItemClick(cell, 0, 0);
			Intent list = next();
			assertEquals(MessageListActivity.ACTION_MESSAGES, list.getAction());
			assertEquals(((TextView) cell.findViewById(R.id.textName)).getText().toString(),
					list.getStringExtra(MessageListActivity.EXTRA_COLUMN_NAME));
			// Any positive id passes; the exact value depends on the page's data.
			assertTrue(list.getIntExtra(MessageListActivity.EXTRA_COLUMN_ID, 0) > 0);
		}
	}

	@Test
	public void menuItemsAndSearchButton() {
		MainActivity activity = launch();
		activity.findViewById(R.id.btnSearch).performClick();
		assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());

		activity.findViewById(R.id.btnMenu).performClick();
		// The menu button shows a PopupWindow, which the shadow application records as the latest
		// one.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView menu = (ListView) popup.getContentView();
		int[] titles = { R.string.like_app, R.string.feedback, R.string.share_app, R.string.about };
		assertEquals(titles.length, menu.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			View item = menu.getAdapter().getView(i, null, menu);
			// Each menu item's second child holds its title.
			assertEquals(app.getString(titles[i]), ((TextView) ((ViewGroup) item).getChildAt(1)).getText().toString());
			menu.performItemClick(item, i, menu.getAdapter().getItemId(i));
			assertFalse(popup.isShowing());
			// Lets work the click left on the main looper run before the started intent is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = next();
			if (i == 0) {
				assertEquals("market://details?id=net.cybelia.spring2011", started.getDataString());
			} else if (i == 1) {
				assertEquals(Intent.ACTION_SENDTO, started.getAction());
			} else if (i == 2) {
				// Sharing is checked by the fragment tagged MainActivity_share, not by the intent
				// read above.
				assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MainActivity_share"));
			} else {
				assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
			}
			// The click dismissed the popup, so it is shown again for the next item.
			popup.showAsDropDown(activity.findViewById(R.id.btnMenu));
		}
	}

	@Test
	public void startRunsTheUpdateCheckAndTheReminderService() throws Exception {
		// The update dialog launch shows must carry this row's update_log as its message.
		Files.write(new File(folder.getRoot(), "AppVersion.json").toPath(),
				"[{\"version_i\":99,\"version\":\"9.9\",\"update_log\":\"新功能\",\"path\":\"http://127.0.0.1:9/a.apk\"}]"
						.getBytes(StandardCharsets.UTF_8));
		launch();
		shadowOf(Looper.getMainLooper()).idle();
		// Launch also starts NotifyService.
		assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		assertEquals("新功能", shadowOf(update).getMessage().toString());
	}

	/**
	 * Native graphics mode makes Robolectric draw drawables for real instead of through its
	 * shadows.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shortcutWithAnAdaptiveIconIsPinned() {
		// A plain Activity hosts the call, so no MainActivity state is involved.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ShortcutUtils.addShortcut(host, R.string.app_name, android.R.drawable.sym_def_app_icon);
		List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
		// Only the first pinned shortcut is checked; its label is the string resource passed in.
		assertEquals(app.getString(R.string.app_name), pinned.get(0).getShortLabel());
	}

	@Test
	public void backAsksAgainBeforeExit() {
		MainActivity activity = launch();
		// The first back press only shows the exit-again toast; the second one finishes.
		activity.onBackPressed();
		assertEquals(app.getString(R.string.exit_again), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backShowsTheRatingPromptAfterTwoDays() {
		Configuration config = Configuration.getInstance(app);
		// Backdates the start time by 3 × 24 × 3600 × 1000 = 259,200,000 ms; the L suffix keeps
		// the product in long arithmetic.
		config.setStartAppVersionTime(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
		MainActivity activity = launch();
		activity.onBackPressed();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.like_app_message), shadowOf(prompt).getMessage().toString());
		assertFalse(activity.isFinishing());
		// The negative button carries the encourage label and opens the market page.
		Button encourage = prompt.getButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(app.getString(R.string.encourage_label), encourage.getText().toString());
		encourage.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=net.cybelia.spring2011", next().getDataString());
		// Accepting is stored, so the next back press falls back to the exit toast.
		assertTrue(config.getLikeAppOfVersion());
		activity.onBackPressed();
		assertEquals(app.getString(R.string.exit_again), ShadowToast.getTextOfLatestToast());
	}
}
