/*
 * Robolectric tests for AboutActivity and DeveloperOptionsActivity. Each test builds the activity,
 * clicks its entries, and reads what the shadows recorded: started intents, clipboard contents,
 * toasts and visibility. assertLinkOpens is shared by the three link checks and picks a span by
 * its index among the ClickableSpans in a TextView. Both hidden screens are revealed by repeated
 * taps, which the tests drive with 19-click loops.
 */
package net.cybelia.spring2011.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cybelia.spring2011.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aboutEntriesOpenTheirTargets() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView version = about.findViewById(R.id.textVersion);
		// The version line is the app_version format filled with "1.0".
		assertEquals(app.getString(R.string.app_version, "1.0"), version.getText().toString());
		assertEquals(View.VISIBLE, about.findViewById(R.id.textRecommend).getVisibility());
		assertEquals(View.VISIBLE, about.findViewById(R.id.textIntroduction).getVisibility());

		// The like entry opens a market details page for this app's package.
		about.findViewById(R.id.textLikeApp).performClick();
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=net.cybelia.spring2011", market.getDataString());

		about.findViewById(R.id.textRecommend).performClick();
		assertEquals(MyAppsActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

		about.findViewById(R.id.textHelp).performClick();
		Intent help = shadowOf(about).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), help.getComponent().getClassName());
		// Help opens the bundled asset page in BrowserActivity with translation switched on.
		assertEquals("file:///android_asset/help/help.html", help.getStringExtra("extra_url"));
		assertTrue(help.getBooleanExtra("extra_translate", false));

		about.findViewById(R.id.textCommunication).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The contact entry copies its text to the clipboard and confirms with the copy_success
		// toast.
		assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(app.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

		// privacy, person-info and ICP links open in the in-app browser
		assertLinkOpens(about, R.id.textPrivacyServices, 1, "privacy_policy.html");
		// The third argument is a span index. The privacy text has at least two links, and the
		// second one leads to the privacy policy.
		assertLinkOpens(about, R.id.textPersonThirdList, 0, "person_info_list.html");
		assertLinkOpens(about, R.id.textAppIcp, 0, "http://beian.miit.gov.cn");
	}

	private static void assertLinkOpens(AboutActivity about, int viewId, int link, String url) {
		TextView view = about.findViewById(viewId);
		Spanned text = (Spanned) view.getText();
		// getSpans returns every ClickableSpan in the text, and link selects one of them. An index
		// past the end fails the test.
		ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[link];
		// The span's onClick is called directly in place of locating and touching the link's
		// characters.
		span.onClick(view);
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		// The message argument shows the actual URL when the check fails.
		assertTrue(intent.getStringExtra("extra_url"), intent.getStringExtra("extra_url").contains(url));
		// The browser's title must be exactly the link's own visible text.
		assertEquals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString(),
				intent.getStringExtra("extra_title"));
	}

	@Test
	public void quickLogoTapsRevealDeveloperOptions() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		View logo = about.findViewById(R.id.appLogo);
		View developerOptions = about.findViewById(R.id.textDeveloperOptions);
		// 18 counted taps, checked by the next one
		for (int i = 0; i < 19; i++) {
			// Checking before each click proves the entry stays hidden through the 18th tap and
			// appears only after the 19th.
			assertEquals(View.GONE, developerOptions.getVisibility());
			logo.performClick();
		}
		assertEquals(View.VISIBLE, developerOptions.getVisibility());

		developerOptions.performClick();
		assertEquals(DeveloperOptionsActivity.class.getName(),
				shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void developerOptionsShowRowsAndCopyOnlineParams() {
		String params = "{\"app_version_code\":\"3\"}";
		// The params are stored before the activity is built, so they are already in place when
		// setup runs.
		app.getSharedPreferences("online_config", Context.MODE_PRIVATE).edit()
				.putString("config_params", params).commit();
		DeveloperOptionsActivity options = Robolectric.buildActivity(DeveloperOptionsActivity.class).setup().get();
		ViewGroup group = options.findViewById(R.id.groupDeveloperOptions);
		TextView channel = options.findViewById(R.id.textChannel);
		// Without a configured channel, the channel line shows "unknown".
		assertEquals(app.getString(R.string.channel_format, "unknown"), channel.getText().toString());
		assertEquals(View.GONE, group.getVisibility());
		// The developer rows are unlocked by the same 19-tap pattern, here on the channel line.
		for (int i = 0; i < 19; i++) {
			channel.performClick();
		}
		assertEquals(View.VISIBLE, group.getVisibility());

		// Ten rows are expected: row 8 shows the 12h update interval and row 9 shows the raw
		// params.
		assertEquals(10, group.getChildCount());
		assertEquals(app.getString(R.string.online_config_update_interval_format, "12h"),
				((TextView) group.getChildAt(8)).getText().toString());
		TextView online = (TextView) group.getChildAt(9);
		assertEquals(params, online.getText().toString());
		// The first row has no click listener, while the params row copies its text and shows the
		// copy_success toast.
		assertFalse(group.getChildAt(0).hasOnClickListeners());
		online.performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(params, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(app.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
	}
}
