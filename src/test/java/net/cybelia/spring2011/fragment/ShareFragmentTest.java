/*
 * Tests the share sheet opened from the main screen's menu. Each grid item sends the app's link to
 * one target package, or shows a toast when that package is missing. The package manager shadow is
 * told which activities exist and which of them take a text ACTION_SEND. checkActivities makes any
 * start with no taker throw, so a send that reached no registered target fails the test.
 * openShareSheet is called again for each case, because choosing an item closes the sheet.
 */
package net.cybelia.spring2011.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void shareAppSendsTheLinkToTheChosenApp() throws Exception {
		// Registers the first target's activity and the send filter it accepts, so the first grid
		// item finds an installed app.
		ComponentName weixin = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(weixin);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("text/*");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(weixin, send);
		// a target that no installed app takes throws, as on a device
		shadowOf(app).checkActivities(true);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = openShareSheet(main);
		// The grid shows four targets whatever is installed. The names at positions 0 and 3 come
		// from string resources.
		assertEquals(4, grid.getCount());
		assertEquals(app.getString(R.string.share_weixin), itemName(grid, 0));
		assertEquals(app.getString(R.string.share_qq), itemName(grid, 3));

		// The looper is idled so that work posted by the click runs before the started intent is
		// read.
		grid.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.tencent.mm", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT),
				sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.sample-vendor.example/net.cybelia.spring2011.html"));
		// Once an item is chosen, the sheet is gone from the fragment manager.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("MainActivity_share"));

		// QQ is not installed: the sheet says so
		grid = openShareSheet(main);
		grid.performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		// For a package that is not registered, no intent is started and a toast shows the message
		// instead.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(app.getString(R.string.not_installed_qq), ShadowToast.getTextOfLatestToast());

		// Weibo takes the link as text
		ComponentName weibo = new ComponentName("com.sina.weibo", "com.sina.weibo.EditActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(weibo);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(weibo, send);
		openShareSheet(main).performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		sent = shadowOf(main).getNextStartedActivity();
		assertEquals("com.sina.weibo", sent.getPackage());
		assertEquals("text/*", sent.getType());
	}

	/**
	 * Opens the sheet through the menu's third item. It then polls for up to 5 seconds, idling the
	 * main looper every 10 ms, until the grid has an adapter. On time-out the loop simply ends,
	 * and the title check and the caller's checks still run.
	 */
	private GridView openShareSheet(MainActivity main) throws InterruptedException {
		main.findViewById(R.id.btnMenu).performClick();
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// the items: like app, feedback, share app, about
		menu.performItemClick(null, 2, menu.getAdapter().getItemId(2));
		shadowOf(Looper.getMainLooper()).idle();
		ShareFragment sheet = (ShareFragment) main.getSupportFragmentManager().findFragmentByTag("MainActivity_share");
		GridView grid = sheet.getView().findViewById(R.id.gridShare);
		long end = System.currentTimeMillis() + 5000;
		while (grid.getAdapter() == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(app.getString(R.string.share_to),
				((TextView) sheet.getView().findViewById(R.id.dialogTitle)).getText().toString());
		return grid;
	}

	/**
	 * Builds the item's view straight from the adapter, so the name can be read even when the grid
	 * has not laid out its children.
	 */
	private static String itemName(GridView grid, int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.textName)).getText().toString();
	}
}
