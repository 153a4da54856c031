// The host's part of the start command (README "Start the app"): on a device Android starts the app;
// here Robolectric does. It starts the manifest's launcher activity with the stand-ins set up, agrees to
// the consent dialog, lets the splash run out, prints the visible text of the screen it reaches and
// writes a PNG of it (system property screen.png, default target/screen.png).
// Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.setProperty("bmob.store.dir", Files.createTempDirectory("bmob").toString());
		WebServer web = WebServer.start(null, null);
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
			Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcherClass, main).setup().get();

			AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
			if (consent != null && consent.isShowing()) {
				System.out.println("Consent dialog: " + visibleText(consent.getWindow().getDecorView()));
				String agree = app.getString(net.cybelia.spring2011.R.string.agree);
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
					if (agree.contentEquals(consent.getButton(which).getText())) {
						consent.getButton(which).performClick();
					}
				}
			}
			// the splash delay runs out on the main looper
			for (int i = 0; i < 50 && shadowOf(app).peekNextStartedActivity() == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
			}
			// the home screen's pages load on a thread pool: give them real time too
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			View decor = activity.getWindow().getDecorView();
			System.out.println("Screen " + activity.getClass().getName() + ":\n" + visibleText(decor));
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File(System.getProperty("screen.png", "target/screen.png"));
			png.getAbsoluteFile().getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("PNG: " + png.getAbsolutePath());
		} finally {
			web.stop();
		}
	}

	private static String visibleText(View view) {
		StringBuilder text = new StringBuilder();
		if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(visibleText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
