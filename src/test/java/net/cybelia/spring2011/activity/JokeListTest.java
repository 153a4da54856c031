/*
 * Robolectric tests for the joke lists in MessageListActivity, fed by a local WebServer. serve()
 * writes a JSON file that maps one request path to a numbered joke array and starts the server on
 * it, and tearDown stops the server. The tests open the list the same way the hot section does and
 * wait on the main looper until the rows arrive. They check paging on scroll, fallback to a cached
 * page or the empty text when the host cannot be reached, and conversion to traditional characters
 * under a zh-TW locale.
 */
package net.cybelia.spring2011.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import net.cybelia.spring2011.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class JokeListTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private WebServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the server with count jokes "笑话1".. under path, each with the given image url. */
	private void serve(String path, int count, String url) throws Exception {
		JSONArray jokes = new JSONArray();
		// Jokes are numbered from 1. Joke i has content "这个笑话" + i, hashId "h" + i and unixtime i,
		// and every joke shares the same url.
		for (int i = 1; i <= count; i++) {
			jokes.put(new JSONObject().put("content", "这个笑话" + i).put("hashId", "h" + i)
					.put("unixtime", i).put("updatetime", "2020-01-01 00:00:00").put("url", url));
		}
		File file = tmp.newFile();
		// The top-level key is the request path, and its value is the array. The server also gets
		// the /web test resources folder.
		Files.write(file.toPath(), new JSONObject().put(path, jokes).toString().getBytes(StandardCharsets.UTF_8));
		server = WebServer.start(file, new File(getClass().getResource("/web").toURI()));
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Waits at most 1000 × 10 ms, about 10 s, idling the main looper each time. The final
		// assertTrue fails if the condition never became true.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Opens a joke list as HotFragment does (title and column 2002/2003). */
	static MessageListActivity open(String action, int title, int columnId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class)
				.setAction(action)
				.putExtra(MessageListActivity.EXTRA_COLUMN_NAME, RuntimeEnvironment.getApplication().getString(title))
				.putExtra(MessageListActivity.EXTRA_COLUMN_ID, columnId);
		return Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
	}

	/** The text the list's row at position shows. */
	static String rowText(ListView list, int position) {
		// Passing a null convertView builds a fresh row for the position, so this works even for
		// rows that are not on screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.textMessage)).getText().toString();
	}

	@Test
	public void contentJokesPageOnScrollUntilAShortPage() throws Exception {
		serve("/joke/content/text.from", 23, "");
		MessageListActivity activity = open(MessageListActivity.ACTION_JOKE_CONTENT, R.string.joke_content_title, 2002);
		ListView list = activity.findViewById(R.id.listMessage);
		View footer = activity.findViewById(R.id.footer);

		// The count includes the footer row, so 20 + 1 means a full first page of 20 out of the 23
		// served.
		await(() -> list.getCount() == 20 + 1);
		assertEquals("这个笑话1", rowText(list, 0));
		assertEquals(View.VISIBLE, footer.getVisibility());

		// scrolling to the footer asks for page 2, which has the last 3 and ends the paging
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		activity.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Page 2 brings the last 3 jokes, fewer than 20, so paging stops and the footer is hidden.
		// The footer still counts in getCount().
		await(() -> list.getCount() == 23 + 1);
		assertEquals("这个笑话23", rowText(list, 22));
		assertEquals(View.GONE, footer.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.textEmpty).getVisibility());
	}

	@Test
	public void failedHostShowsTheCachedPageOrTheEmptyText() throws Exception {
		serve("/joke/img/text.from", 2, "http://img.juhe.example/img/joke.png");
		MessageListActivity activity = open(MessageListActivity.ACTION_JOKE_IMAGE, R.string.joke_image_title, 2003);
		ListView list = activity.findViewById(R.id.listMessage);
		await(() -> list.getCount() == 2 + 1);
		// the picture comes from the server through Glide
		ImageView image = list.getChildAt(0).findViewById(R.id.imageJoke);
		await(() -> image.getDrawable() instanceof GlideBitmapDrawable);

		// host down: the page comes from the cache
		server.stop();
		server = null;
		// Points the online host at port 1 on the loopback address so requests fail. It is cleared
		// in finally so later tests use the normal host.
		System.setProperty("online.host", "http://127.0.0.1:1");
		try {
			MessageListActivity again = open(MessageListActivity.ACTION_JOKE_IMAGE, R.string.joke_image_title, 2003);
			ListView cached = again.findViewById(R.id.listMessage);
			await(() -> cached.getCount() == 2 + 1);
			assertEquals("这个笑话2", rowText(cached, 1));

			// nothing cached for the other list: the empty text
			MessageListActivity empty = open(MessageListActivity.ACTION_JOKE_CONTENT, R.string.joke_content_title, 2002);
			await(() -> empty.findViewById(R.id.textEmpty).getVisibility() == View.VISIBLE);
			// Subtracting the footer row leaves zero joke rows.
			assertEquals(0, ((ListView) empty.findViewById(R.id.listMessage)).getCount() - 1);
		} finally {
			System.clearProperty("online.host");
		}
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void taiwanLocaleShowsTraditionalCharacters() throws Exception {
		serve("/joke/content/text.from", 1, "");
		MessageListActivity activity = open(MessageListActivity.ACTION_JOKE_CONTENT, R.string.joke_content_title, 2002);
		ListView list = activity.findViewById(R.id.listMessage);
		await(() -> list.getCount() == 1 + 1);
		assertEquals("這個笑話1", rowText(list, 0));
	}
}
