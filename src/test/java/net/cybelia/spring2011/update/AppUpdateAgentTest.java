/*
 * Tests the app's version check, started both from the about screen and from main screen start-up,
 * against a version row seeded as JSON into a folder that is new for each test. Tapping the
 * version text gives one of three results: a dialog with a newer version's name and update log, a
 * toast saying the app is newest, or a no-network toast. On start-up, an online configuration
 * saved in shared preferences decides whether a dialog appears at all.
 */
package net.cybelia.spring2011.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.activity.AboutActivity;
import net.cybelia.spring2011.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateAgentTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		System.setProperty("bmob.store.dir", folder.getRoot().getAbsolutePath());
	}

	@After
	public void tearDown() {
		System.clearProperty("bmob.store.dir");
	}

	/**
	 * Writes a one-row AppVersion.json with the given version code and name. Files.write truncates
	 * the file, so each call leaves exactly one row.
	 */
	private void seedVersion(int versionCode, String versionName) throws Exception {
		String row = "[{\"objectId\":\"v" + versionCode + "\",\"createdAt\":\"2024-01-02 10:00:00\","
				+ "\"updatedAt\":\"2024-01-02 10:00:00\",\"version_i\":" + versionCode + ",\"version\":\""
				+ versionName + "\",\"update_log\":\"新增节日\",\"path\":\"http://www.sample-vendor.example/s.apk\","
				+ "\"isforce\":false}]";
		Files.write(new File(folder.getRoot(), "AppVersion.json").toPath(), row.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Opens the about screen, taps the version label and drains the main looper, so any dialog or
	 * toast exists before the caller reads it.
	 */
	private AboutActivity tapVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.textVersion).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return about;
	}

	@Test
	public void versionTapOffersANewerVersion() throws Exception {
		seedVersion(2, "1.1");
		tapVersion();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
		assertEquals("新增节日", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void versionTapOnTheNewestVersionSaysSo() throws Exception {
		// With a seeded code of 1, a toast replaces the dialog.
		seedVersion(1, "1.0");
		tapVersion();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.version_is_newest), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionTapWithoutNetworkSaysSo() throws Exception {
		seedVersion(2, "1.1");
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the tap shows no dialog, even though a newer row is seeded.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		tapVersion();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startChecksUnlessTheOnlineVersionCodeIsNotNewer() throws Exception {
		seedVersion(2, "1.1");
		// commit writes the value synchronously, so it is saved before the activity is built. A
		// code of 1 leads to no dialog at start-up. Raising it to 2 further down lets the dialog
		// for the seeded 1.1 appear.
		app.getSharedPreferences("online_config", Context.MODE_PRIVATE).edit()
				.putString("config_params", "{\"app_version_code\":\"1\"}").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		app.getSharedPreferences("online_config", Context.MODE_PRIVATE).edit()
				.putString("config_params", "{\"app_version_code\":\"2\"}").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("发现新版本 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
