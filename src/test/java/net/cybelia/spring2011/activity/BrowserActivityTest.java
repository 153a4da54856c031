/*
 * Robolectric tests for BrowserActivity, opened either from About entries or through
 * NormalUtils.openWeb. They cover page loading, title handling, text zoom, other URL schemes, and
 * the long-press image menu (save, preview, share, copy). Images come from a TemporaryFolder
 * served by a local WebServer, which serveImage starts and tearDown stops. Saving goes through
 * MediaProvider, registered under the MediaStore authority, which maps each inserted row to a file
 * in public external storage. MessageListActivityTest.await waits for asynchronous work, and
 * chooseOption picks an item in the latest dialog.
 */
package net.cybelia.spring2011.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.util.NormalUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private WebServer server;

	@After
	public void tearDown() {
		// The server is null in tests that never call serveImage.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void helpPageIsTranslatedAndSizedFromTheDialog() throws Exception {
		BrowserActivity browser = openFromAbout(R.id.textHelp);
		WebView web = browser.findViewById(R.id.webContent);
		ShadowWebView shadow = shadowOf(web);
		// The help page arrives through loadDataWithBaseURL, and asynchronously, so the test waits
		// for it before reading its content.
		MessageListActivityTest.await(() -> shadow.getLastLoadDataWithBaseURL() != null);
		assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("積分說明"));

		// The title view follows titles reported to the WebChromeClient.
		shadow.getWebChromeClient().onReceivedTitle(web, "積分說明");
		assertEquals("積分說明", ((TextView) browser.findViewById(R.id.textTitle)).getText().toString());

		// The zoom starts at 100. The right button opens a size dialog in which option 3 sets 130.
		assertEquals(100, web.getSettings().getTextZoom());
		browser.findViewById(R.id.btnRight).performClick();
		MessageListActivityTest.chooseOption(3);
		assertEquals(130, web.getSettings().getTextZoom());
	}

	@Test
	public void urlPageTakesTheCallersTitleAndHandsOtherSchemesOn() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// openWeb's started intent carries the title and URL, and BrowserActivity is built from
		// that intent.
		NormalUtils.openWeb(host, "活动", "http://www.sample-vendor.example/event.html");
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		WebView web = browser.findViewById(R.id.webContent);
		assertEquals("http://www.sample-vendor.example/event.html", shadowOf(web).getLastLoadedUrl());
		// Once the page finishes, the caller's title is shown.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.sample-vendor.example/event.html");
		assertEquals("活动", ((TextView) browser.findViewById(R.id.textTitle)).getText().toString());

		// An http link loads inside the same WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.sample-vendor.example/next.html");
		assertEquals("http://www.sample-vendor.example/next.html", shadowOf(web).getLastLoadedUrl());
		// A link with a non-http scheme is handed to an ACTION_VIEW activity instead.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/moments");
		Intent other = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, other.getAction());
		assertEquals("weixin://dl/moments", other.getDataString());
	}

	@Test
	public void longPressOnImageSavesItIntoTheImageRoot() throws Exception {
		File image = serveImage();
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// Both storage permissions are granted so the save step is not held up by a permission
		// request.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		longPressImage(server.url() + "/flower.png");
		// Option 0 saves the image. The test waits for the result toast because the download runs
		// in the background.
		MessageListActivityTest.chooseOption(0);
		MessageListActivityTest.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.save_image_success), ShadowToast.getTextOfLatestToast());
		// Saved names end with "_flower.png", and exactly one such file must exist. Its bytes must
		// match the served file.
		File[] saved = NormalUtils.getImageRoot().listFiles((dir, name) -> name.endsWith("_flower.png"));
		assertEquals(1, saved.length);
		assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(saved[0].toPath()));

		// an address the server answers with 404 saves nothing
		ShadowToast.reset();
		longPressImage(server.url() + "/missing.png");
		MessageListActivityTest.chooseOption(0);
		MessageListActivityTest.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.save_image_failure), ShadowToast.getTextOfLatestToast());
		// The image root still holds only the first file.
		assertEquals(1, NormalUtils.getImageRoot().listFiles().length);
	}

	@Test
	public void imageMenuCopiesSharesAndPreviews() throws Exception {
		serveImage();
		String url = server.url() + "/flower.png";

		BrowserActivity browser = longPressImage(url);
		// Option 3 copies the image URL to the clipboard.
		MessageListActivityTest.chooseOption(3);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		WebView web = browser.findViewById(R.id.webContent);
		longPress(web);
		// Option 2 shows the share fragment under the "BrowserActivity_share" tag.
		MessageListActivityTest.chooseOption(2);
		assertNotNull(browser.getSupportFragmentManager().findFragmentByTag("BrowserActivity_share"));

		longPress(web);
		// Option 1 starts PreviewImageActivity with the URL in extra_url.
		MessageListActivityTest.chooseOption(1);
		Intent preview = shadowOf(browser).getNextStartedActivity();
		assertEquals(url, preview.getStringExtra("extra_url"));
		PreviewImageActivity previewActivity = Robolectric.buildActivity(PreviewImageActivity.class, preview)
				.setup().get();
		ImageView photo = previewActivity.findViewById(R.id.imagePhoto);
		// The test waits until Glide has decoded the served bitmap into the view.
		MessageListActivityTest.await(() -> photo.getDrawable() instanceof GlideBitmapDrawable);
		// the served image, not the loading or error drawable
		assertTrue(photo.getDrawable() instanceof GlideBitmapDrawable);
		// Tapping the photo finishes the preview.
		photo.performClick();
		assertTrue(previewActivity.isFinishing());

		// a long press elsewhere than on an image offers nothing
		ShadowDialog.reset();
		// For a non-image hit, the listener returns false and opens no dialog.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
		assertFalse(longPress(web));
		assertNull(ShadowDialog.getLatestDialog());
	}

	private File serveImage() throws Exception {
		// newFolder fails if "web" already exists, so serveImage may run only once per test.
		File files = folder.newFolder("web");
		File image = new File(files, "flower.png");
		// A bundled asset is copied in as the image to serve.
		try (InputStream in = app.getAssets().open("blank_picture.png")) {
			Files.copy(in, image.toPath());
		}
		server = WebServer.start(null, files);
		return image;
	}

	private BrowserActivity longPressImage(String url) {
		BrowserActivity browser = openFromAbout(R.id.textIntroduction);
		WebView web = browser.findViewById(R.id.webContent);
		// The hit-test result tells the long-press listener what lies under the finger.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
		// On an image, the listener must consume the press.
		assertTrue(longPress(web));
		return browser;
	}

	// WebView.performLongClick goes to the engine's provider, which Robolectric lacks
	static boolean longPress(WebView web) {
		return shadowOf(web).getOnLongClickListener().onLongClick(web);
	}

	private static BrowserActivity openFromAbout(int entry) {
		// Each call builds a new AboutActivity and opens the browser from its entry's started
		// intent.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(entry).performClick();
		return Robolectric.buildActivity(BrowserActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
	}

	/** Stands in for the system media store: a row is written to RELATIVE_PATH/DISPLAY_NAME of the shared storage. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Row ids are list positions plus one.
		 */
		private final List<File> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// A row's file is the public storage root, then RELATIVE_PATH, then DISPLAY_NAME.
			rows.add(new File(new File(Environment.getExternalStoragePublicDirectory(""),
					values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
					values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
			// The first insert returns content URI …/1, the second …/2, and so on.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Id 1 maps to rows[0]. Parent folders are created so that opening for write can
			// create the file.
			File file = rows.get((int) ContentUris.parseId(uri) - 1);
			file.getParentFile().mkdirs();
			// A mode string such as "w" is parsed into ParcelFileDescriptor flags.
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only insert and openFile carry behavior. query and getType return null, and delete
			// and update report zero rows.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
