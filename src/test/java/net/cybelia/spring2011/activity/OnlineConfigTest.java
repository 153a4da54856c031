/*
 * Robolectric test that online parameters filter the Common tab. It reads that tab's titles on a
 * new home screen before any parameters exist, then starts a local web server on the test
 * resources' /web folder, fetches the parameters through the shared OnlineConfigAgent instance,
 * and reads the titles again from another new home screen. The order matters: the first read must
 * come before updateOnlineConfig.
 */
package net.cybelia.spring2011.activity;

import static net.cybelia.spring2011.activity.JokeListTest.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.data.FestivalData;
import net.cybelia.spring2011.util.OnlineConfigAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Started partway through the test, so tearDown stops it only when it was set.
	 */
	private WebServer server;

	@Before
	public void setUp() {
		System.setProperty("bmob.store.dir", tmp.getRoot().getPath());
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		System.clearProperty("bmob.store.dir");
	}

	/** The titles of the Common tab's grid on a freshly opened home screen. */
	private static List<String> commonTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnCommon).performClick();
		GridView grid = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// The Common page is found by its extra_xml argument, not by its position among the
			// fragments.
			if (f.getArguments() != null && f.getArguments().getInt("extra_xml") == R.xml.common) {
				grid = f.getView().findViewById(R.id.gridCategory);
			}
		}
		// Copied into an effectively final local so the lambda can capture it.
		GridView common = grid;
		await(() -> common.getAdapter() != null);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < common.getCount(); i++) {
			FestivalData data = (FestivalData) common.getItemAtPosition(i);
			// Positions without data add no title.
			if (data != null) {
				titles.add(data.getTitle());
			}
		}
		return titles;
	}

	@Test
	public void onlineParametersHideAColumnAndDefaultsHoldWithoutThem() throws Exception {
		// no parameters yet: nothing filtered
		assertTrue(commonTab().contains("生日"));

		server = WebServer.start(null, new File(getClass().getResource("/web").toURI()));
		OnlineConfigAgent.getInstance().updateOnlineConfig();
		// The fetch runs in the background; non-null parameters mean it has finished.
		await(() -> OnlineConfigAgent.getInstance().getConfigParams() != null);

		// filter_category "67,999" hides the birthday column (67)
		List<String> titles = commonTab();
		assertFalse(titles.contains("生日"));
		// Other columns still show, so only the listed id is hidden.
		assertTrue(titles.contains("爱情"));
	}
}
