/*
 * Robolectric tests for CardActivity, which shows a greeting from a MessageWrap over a background
 * chosen by the message's column id, takes a signature, and then saves or shares the card as a
 * JPEG. Each test opens the card the way CardActivity.open does, by replaying the intent it starts
 * from a plain Activity. It then drives the UI through clicks, dialogs, touches and activity
 * results, and polls the main looper whenever the result comes back later. A @Before step empties
 * FileProvider's static root cache, because each test gets fresh storage folders. The gallery and
 * camera tests share writeBluePng and assertCroppedBackground, which run the real crop screen and
 * check the background it produces.
 */
package net.cybelia.spring2011.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.data.MessageWrap;
import net.cybelia.spring2011.util.NormalUtils;
import net.cybelia.spring2011.view.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** FileProvider keeps its roots in a static cache, but each test has new storage folders. */
	@Before
	public void forgetFileProviderRoots() throws Exception {
		// Reads the private static cache through reflection. Emptying it makes FileProvider
		// rebuild its roots from this test's folders, so a content URI never points into a folder
		// left from an earlier test.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** Opens the card the way the message list's card button does (CardActivity.open). */
	private CardActivity openCard(int columnId) {
		return cardController(columnId).get();
	}

	/**
	 * Starts from a throwaway Activity so that CardActivity gets exactly the extras that open()
	 * writes. Only columnId changes between tests: 62 has its own mould and 999 falls back to the
	 * default.
	 */
	private ActivityController<CardActivity> cardController(int columnId) {
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		CardActivity.open(list, new MessageWrap(0, "春节快乐，万事如意", columnId, null, null, null));
		Intent intent = shadowOf(list).getNextStartedActivity();
		ActivityController<CardActivity> controller = Robolectric.buildActivity(CardActivity.class, intent).setup();
		// Runs the work posted during setup, so the views are laid out and have real sizes before
		// any assertion.
		idle();
		return controller;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The card is drawn on a background thread; waits (bounded) for its result toast. */
	private static String awaitToast() throws InterruptedException {
		// Waits at most 250 × 20 ms, about 5 s. It idles the main looper on each pass so a toast
		// posted from another thread gets shown. It returns null if no toast appeared, and the
		// caller's assertEquals then fails.
		for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Compares only red, green and blue, each within 39, and ignores alpha. This leaves room for
	 * JPEG loss: for example 0xffda071d and 0xffe01030 differ by 6, 9 and 19, so they count as
	 * near.
	 */
	private static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 40 && Math.abs(Color.green(a) - Color.green(b)) < 40
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 40;
	}

	@Test
	public void savesTheCardAsJpegWithItsMould() throws Exception {
		// Saving needs the storage permissions, and a provider registered under the media store
		// authority so the content resolver has something to answer the save.
		shadowOf(app).grantPermissions(CardActivity.PERMISSIONS);
		Robolectric.setupContentProvider(BrowserActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
		CardActivity card = openCard(62); // 春节: red text on its picture
		((EditText) card.findViewById(R.id.editName)).setText("小明");
		View group = card.findViewById(R.id.groupCard);

		card.findViewById(R.id.btnSave).performClick();
		assertEquals(app.getString(R.string.save_image_success), awaitToast());

		// Expects exactly one file in the image root, named card_ plus 14 digits plus .jpg.
		File[] saved = NormalUtils.getImageRoot().listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("card_\\d{14}\\.jpg"));
		Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
		// The saved bitmap has the same width and height as groupCard, so the card is captured at
		// one image pixel per view pixel.
		assertEquals(group.getWidth(), image.getWidth());
		assertEquals(group.getHeight(), image.getHeight());
		// Samples just inside the bottom-left corner, away from the edge, where the mould's
		// background shows.
		assertTrue(near(0xfff3f9eb, image.getPixel(1, image.getHeight() - 2))); // chunjie_hk background
		boolean textColour = false;
		// Scans until any pixel matches the mould's text colour. This shows the typed text was
		// drawn into the image, not only the background.
		for (int y = 0; y < image.getHeight() && !textColour; y++) {
			for (int x = 0; x < image.getWidth() && !textColour; x++) {
				textColour = near(Color.parseColor("#da071d"), image.getPixel(x, y));
			}
		}
		assertTrue(textColour);
	}

	@Test
	public void sendSharesTheCardThroughTheFileProvider() throws Exception {
		CardActivity card = openCard(999); // no mould for this column: the default one
		assertEquals(Color.BLACK, ((EditText) card.findViewById(R.id.editCard)).getCurrentTextColor());
		((EditText) card.findViewById(R.id.editName)).setText("小明");
		// Records each thread that draws the group's background. A copy-on-write list lets the
		// test thread read it safely even if a draw happens on another thread.
		List<Thread> drawnOn = new CopyOnWriteArrayList<>();
		card.findViewById(R.id.groupCard).setBackground(new ColorDrawable(Color.WHITE) {
			@Override
			public void draw(Canvas canvas) {
				drawnOn.add(Thread.currentThread());
				super.draw(canvas);
			}
		});

		card.findViewById(R.id.btnSend).performClick();
		Intent chooser = null;
		// Uses the same polling bound as awaitToast while waiting for the chooser intent.
		for (int i = 0; i < 250 && chooser == null; i++) {
			Thread.sleep(20);
			idle();
			chooser = shadowOf(card).getNextStartedActivity();
		}
		assertNotNull(chooser);
		// The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Without the read grant, the receiving app could not open the content URI.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("net.cybelia.spring2011.fileprovider", uri.getAuthority());
		File file = new File(NormalUtils.getExternalImageRoot(app), "card_image.jpg");
		// The SIZE the provider reports must equal the length of card_image.jpg in the external
		// image root. This shows the URI resolves to that file.
		try (Cursor c = app.getContentResolver().query(uri, new String[] { OpenableColumns.SIZE }, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(file.length(), c.getLong(0));
		}
		assertEquals(card.findViewById(R.id.groupCard).getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());
		// the card's views are drawn on the UI thread alone
		assertFalse(drawnOn.isEmpty());
		// Every recorded draw must have run on the main looper's thread, including draws done
		// while building the image to share.
		for (Thread thread : drawnOn) {
			assertEquals(Looper.getMainLooper().getThread(), thread);
		}
	}

	@Test
	public void signatureIsKeptForTheNextCardAndAnEmptyOneIsRefused() throws Exception {
		shadowOf(app).grantPermissions(CardActivity.PERMISSIONS);
		// The first card is destroyed after a name is typed. The second card opening with the same
		// name shows the signature outlives the activity.
		ActivityController<CardActivity> first = cardController(62);
		((EditText) first.get().findViewById(R.id.editName)).setText("小明");
		first.pause().stop().destroy();
		CardActivity card = openCard(62);
		EditText name = card.findViewById(R.id.editName);
		assertEquals("小明", name.getText().toString());
		name.setText("");

		// With an empty name, the save is refused at once with the no_signature toast.
		card.findViewById(R.id.btnSave).performClick();
		idle();
		assertEquals(app.getString(R.string.no_signature), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog()); // no "creating image" dialog: nothing is drawn
	}

	@Test
	public void pickedColourRecoloursTheTexts() {
		CardActivity card = openCard(62);
		// btnRight opens a dialog that holds a ColorPickerView, which the test finds from the
		// latest dialog.
		card.findViewById(R.id.btnRight).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ColorPickerView picker = dialog.findViewById(R.id.colorPicker);
		// The ring touch lands 0.4 × height below the centre, for example 160 px down on a 400 px
		// picker, and a second tap on the centre confirms the colour.
		float cx = picker.getWidth() / 2f, cy = picker.getHeight() / 2f;
		// a touch on the ring below the centre picks a colour, a tap on the centre confirms it
		touch(picker, MotionEvent.ACTION_DOWN, cx, cy + picker.getHeight() * 0.4f);
		touch(picker, MotionEvent.ACTION_UP, cx, cy + picker.getHeight() * 0.4f);
		touch(picker, MotionEvent.ACTION_DOWN, cx, cy);
		touch(picker, MotionEvent.ACTION_UP, cx, cy);
		idle();

		int picked = 0xff8000ff; // between magenta and blue on the ring
		// The picked colour is applied to all three text views: card text, name and date.
		assertEquals(picked, ((TextView) card.findViewById(R.id.editCard)).getCurrentTextColor());
		assertEquals(picked, ((TextView) card.findViewById(R.id.editName)).getCurrentTextColor());
		assertEquals(picked, ((TextView) card.findViewById(R.id.editDate)).getCurrentTextColor());
		assertFalse(dialog.isShowing());
	}

	/**
	 * Uses the same time for down and event time and a meta state of 0. The event is recycled
	 * after dispatch because obtain() takes it from a shared pool.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void galleryPictureIsCroppedToTheCardAndBecomesItsBackground() throws Exception {
		CardActivity card = openCard(62);
		ShadowActivity shadowCard = shadowOf(card);
		// btnRight2 offers the background sources; option 0 is the gallery.
		card.findViewById(R.id.btnRight2).performClick();
		MessageListActivityTest.chooseOption(0); // 从相册选择
		// no permission yet: the agent explains, the user allows, the system grants
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(CardActivity.PERMISSION_REQUEST_CODE, shadowOf(card).getLastRequestedPermission().requestCode);
		shadowOf(app).grantPermissions(CardActivity.PERMISSIONS);
		// Grants first, then calls the callback directly with two results of 0, which is
		// PERMISSION_GRANTED. CardActivity should then start ACTION_PICK for a result.
		card.onRequestPermissionsResult(CardActivity.PERMISSION_REQUEST_CODE, CardActivity.PERMISSIONS, new int[] { 0, 0 });
		ShadowActivity.IntentForResult pick = shadowCard.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		File png = writeBluePng(new File(app.getCacheDir(), "picked.png"));
		// Returns a file URI as the picked picture, the same way a gallery hands back its choice
		// in the result data.
		shadowCard.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertCroppedBackground(card);
		// After cropping, no crop_photo_file_name.jpg is left in the external image root.
		assertFalse(new File(NormalUtils.getExternalImageRoot(app), "crop_photo_file_name.jpg").exists());
	}

	@Test
	public void cameraPhotoIsReadFromItsOutputFileAndThenRemoved() throws Exception {
		// The camera path uses the second permission set and needs mounted external storage.
		shadowOf(app).grantPermissions(CardActivity.PERMISSIONS2);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CardActivity card = openCard(62);
		card.findViewById(R.id.btnRight2).performClick();
		MessageListActivityTest.chooseOption(1); // 拍照
		ShadowActivity.IntentForResult capture = shadowOf(card).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The camera is given a content URI from the app's FileProvider to write into, instead of
		// a file path.
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("net.cybelia.spring2011.fileprovider", output.getAuthority());
		// cancelled: there is no photo, so nothing is cropped
		shadowOf(card).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
		assertNotEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, shadowOf(card).peekNextStartedActivityForResult().requestCode);

		// the camera writes the photo to EXTRA_OUTPUT and returns no data
		File photo = writeBluePng(new File(app.getExternalFilesDir("images"), "photo_file_name.jpg"));
		shadowOf(card).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertCroppedBackground(card);
		// The photo file is deleted once it has been handed to the cropper.
		assertFalse(photo.exists());
	}

	private static File writeBluePng(File file) throws Exception {
		// Makes a 4:1 picture, 400 × 100 solid blue. PNG is lossless, so the quality value of 100
		// has no effect.
		Bitmap source = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.BLUE);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			source.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Runs the crop screen CardActivity started, hands its result back, checks the new background. */
	private static void assertCroppedBackground(CardActivity card) {
		// Takes the crop request CardActivity started, runs the real CropImageActivity on it, and
		// passes its result code and intent back to the card.
		ShadowActivity.IntentForResult crop = shadowOf(card).getNextStartedActivityForResult();
		assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		shadowOf(card).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		View group = card.findViewById(R.id.groupCard);
		Bitmap background = ((BitmapDrawable) group.getBackground()).getBitmap();
		assertEquals(100, background.getHeight()); // the card is narrower than 4:1: full height kept
		// The crop keeps the card's aspect ratio. For example, a 300 × 200 group gives a 150 px
		// wide crop of the 400 px source, within 1 px.
		assertEquals(100f * group.getWidth() / group.getHeight(), background.getWidth(), 1);
		assertTrue(near(Color.BLUE, background.getPixel(0, 0)));
	}
}
