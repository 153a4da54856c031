/*
 * Robolectric test that taps the recommend entry on the about screen, builds MyAppsActivity from
 * the intent that tap started, checks the three app names the list shows, and checks that tapping
 * the third opens BrowserActivity with its page address in extra_url.
 */
package net.cybelia.spring2011.activity;

import static net.cybelia.spring2011.activity.JokeListTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cybelia.spring2011.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAppsActivityTest {

	/** Opens My apps from About, as the user does: the app's own apps, and a tap opens an app's page. */
	@Test
	public void ownAppsListedAndATapOpensThePage() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.textRecommend).performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		MyAppsActivity apps = Robolectric.buildActivity(MyAppsActivity.class, intent).setup().get();
		ListView list = apps.findViewById(R.id.listApps);
		// The list gets its adapter once loading finishes, so the test waits for it.
		await(() -> list.getAdapter() != null);

		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are built from the adapter directly, so the list needs no layout pass.
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textName)).getText().toString());
		}
		assertEquals(Arrays.asList("节日短信", "笑话大全", "万年历"), names);

		// Position and id 2, the third app.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent page = shadowOf(apps).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.sample-vendor.example/calendar.html", page.getStringExtra("extra_url"));
	}
}
