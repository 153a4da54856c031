/*
 * Robolectric tests for LoadingActivity, the splash screen. They cover the first-launch consent
 * dialog and its links, the 3 s wait before MainActivity, the ads switch, the online parameter
 * fetch and the server-message check that decides whether the local message cache is cleared.
 * setUp gives each test its own bmob.store.dir folder and a web folder that serves one config
 * JSON. tearDown stops the server and clears the property. It also restores the static
 * BaseActivity.mDisplayAds so a test that turns ads off does not affect later tests. All tests
 * share the Configuration singleton.
 */
package net.cybelia.spring2011.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.config.Configuration;
import net.cybelia.spring2011.litepal.LocalMessage;
import net.cybelia.spring2011.util.OnlineConfigAgent;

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

import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final Configuration config = Configuration.getInstance(app);
	private WebServer web;

	@Before
	public void setUp() throws Exception {
		System.setProperty("bmob.store.dir", folder.newFolder("bmob").getPath());
		File files = folder.newFolder("web");
		new File(files, "config").mkdirs();
		// OnlineConfigAgent should return exactly this file's text once it has fetched it.
		Files.write(new File(files, "config/net.cybelia.spring2011.json").toPath(),
				"{\"app_version_code\":\"1\"}".getBytes(StandardCharsets.UTF_8));
		web = WebServer.start(null, files);
	}

	@After
	public void tearDown() {
		web.stop();
		System.clearProperty("bmob.store.dir");
		BaseActivity.mDisplayAds = true;
	}

	private LoadingActivity launch() {
		return Robolectric.buildActivity(LoadingActivity.class).setup().get();
	}

	private Button button(AlertDialog dialog, int text) {
		// Looks for the button by its text rather than assuming which side it is on, and fails the
		// test if neither side matches.
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			Button button = dialog.getButton(which);
			if (app.getString(text).contentEquals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + app.getString(text));
	}

	/** The splash answers "no ad" and waits DELAY_TIME (3 s) before the home screen, then finishes. */
	private void assertOpensMainAfterDelay(LoadingActivity activity) {
		// Nothing has started at 2.9 s, and MainActivity has started by 3.1 s, so the switch
		// happens inside that window around the 3 s delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(app).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstLaunchAgreeStoresConsentAndOpensHome() throws Exception {
		LoadingActivity activity = launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The start time stays 0 until the user agrees.
		assertEquals(0, config.getStartAppTime());

		// the two links open the agreement and the policy in the browser
		TextView text = dialog.findViewById(R.id.textUseInstructions);
		Spanned spanned = (Spanned) text.getText();
		// Expects exactly two clickable spans: the first covers the agreement text and the second
		// the policy text. Each click must start BrowserActivity with an extra_url naming the
		// matching page.
		ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		String[] pages = { "services_agreement.html", "privacy_policy.html" };
		for (int i = 0; i < 2; i++) {
			assertEquals(i == 0 ? app.getString(R.string.services_agreement) : app.getString(R.string.privacy_policy),
					spanned.subSequence(spanned.getSpanStart(links[i]), spanned.getSpanEnd(links[i])).toString());
			links[i].onClick(text);
			Intent web = shadowOf(app).getNextStartedActivity();
			assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
			assertTrue(web.getStringExtra("extra_url").contains(pages[i]));
		}

		button(dialog, R.string.agree).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(config.getAgreePrivacyPolicy());
		// Agreeing records consent and sets a start time above 0.
		assertTrue(config.getStartAppTime() > 0);
		assertOpensMainAfterDelay(activity);

		// the online parameters were fetched from the (stand-in) vendor host
		for (int i = 0; i < 200 && OnlineConfigAgent.getInstance().getConfigParams() == null; i++) {
			Thread.sleep(10);
		}
		assertEquals("{\"app_version_code\":\"1\"}", OnlineConfigAgent.getInstance().getConfigParams());

		// a later launch skips the dialog
		ShadowDialog.reset();
		assertOpensMainAfterDelay(launch());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void disagreeClosesTheAppWithoutStarting() {
		LoadingActivity activity = launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		button(dialog, R.string.disagree).performClick();
		// Idles for 5 s, well past the 3 s delay, to show that MainActivity is never started after
		// disagreeing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(activity.isFinishing());
		assertFalse(config.getAgreePrivacyPolicy());
		assertEquals(0, config.getStartAppTime());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withAdsOffHomeOpensAfterTheSameDelay() {
		// With consent already stored, no dialog appears. Turning ads off keeps the same delay and
		// clears the static ads flag.
		config.setAgreePrivacyPolicy(true);
		config.setAlwaysDisplayAds(false);
		assertOpensMainAfterDelay(launch());
		assertFalse(BaseActivity.mDisplayAds);
	}

	@Test
	public void newServerMessageClearsTheCacheOnlyOnANewId() throws Exception {
		config.setAgreePrivacyPolicy(true);
		// Stores "b" as the last known message id, and adds two LocalMessage rows to act as the
		// cache.
		config.setMessageUpdated("b");
		File table = new File(System.getProperty("bmob.store.dir"), "Message.json");
		String a = "{\"objectId\":\"a\",\"createdAt\":\"2024-01-01 08:00:00\",\"updatedAt\":\"2024-01-01 08:00:00\",\"message\":\"m\",\"columnId\":3}";
		String b = "{\"objectId\":\"b\",\"createdAt\":\"2024-01-01 08:00:00\",\"updatedAt\":\"2024-03-01 08:00:00\",\"message\":\"m\",\"columnId\":3}";
		String c = "{\"objectId\":\"c\",\"createdAt\":\"2024-01-01 08:00:00\",\"updatedAt\":\"2024-02-01 08:00:00\",\"message\":\"m\",\"columnId\":3}";
		// Row b has the latest updatedAt of the three, so it is the newest even though it is not
		// last in the array.
		Files.write(table.toPath(), ("[" + a + "," + b + "," + c + "]").getBytes(StandardCharsets.UTF_8));
		new LocalMessage().save();
		new LocalMessage().save();

		// the newest row (by updatedAt) is the stored one: the cache stays
		launch();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DataSupport.isExist(LocalMessage.class));

		// a newer row with another id: its id is stored and the cache cleared
		String d = "{\"objectId\":\"d\",\"createdAt\":\"2024-01-01 08:00:00\",\"updatedAt\":\"2024-04-01 08:00:00\",\"message\":\"m\",\"columnId\":3}";
		// Row d is now the newest. After the launch the cache is gone and checkMessageUpdated("d")
		// returns false, which the test reads as d being the stored id.
		Files.write(table.toPath(), ("[" + a + "," + b + "," + c + "," + d + "]").getBytes(StandardCharsets.UTF_8));
		launch();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(DataSupport.isExist(LocalMessage.class));
		assertFalse(config.checkMessageUpdated("d"));
	}
}
