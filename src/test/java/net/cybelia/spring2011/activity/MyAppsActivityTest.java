package net.cybelia.spring2011.activity;

import static net.cybelia.spring2011.activity.JokeListTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.util.OnlineConfigAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class MyAppsActivityTest {

	private WebServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		System.clearProperty("online.host");
	}

	/** Opens My apps from About, as the user does, and waits for its list. */
	private static MyAppsActivity openFromAbout() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.textRecommend).performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		MyAppsActivity apps = Robolectric.buildActivity(MyAppsActivity.class, intent).setup().get();
		ListView list = apps.findViewById(R.id.listApps);
		await(() -> list.getAdapter() != null);
		return apps;
	}

	private static List<String> names(MyAppsActivity apps) {
		ListView list = apps.findViewById(R.id.listApps);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textName)).getText().toString());
		}
		return names;
	}

	@Test
	public void ownAppsThenTheOnlineAppsKeptInTheCache() throws Exception {
		server = WebServer.start(null, new File(getClass().getResource("/web").toURI()));
		OnlineConfigAgent.getInstance().updateOnlineConfig();
		await(() -> OnlineConfigAgent.getInstance().getConfigParams() != null);

		MyAppsActivity apps = openFromAbout();
		List<String> all = Arrays.asList("节日短信", "笑话大全", "万年历", "天气预报", "记账本");
		assertEquals(all, names(apps));

		// a tap opens the app's page, on the stand-in host
		ListView list = apps.findViewById(R.id.listApps);
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		Intent page = shadowOf(apps).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.url() + "/weather.html", page.getStringExtra("extra_url"));

		// host gone: the online part comes from the DiskLruCache
		server.stop();
		server = null;
		System.setProperty("online.host", "http://127.0.0.1:1");
		assertEquals(all, names(openFromAbout()));
	}
}
