/*
 * Checks that changes made on the settings screen reach a card activity that is already open,
 * without the card being reopened. The card is launched from a plain host activity, and the
 * settings screen is launched from the card's calendar button. Each setting is changed through its
 * dialog or option list, and then the card's fields are measured again. Sizes are compared in
 * pixels through sp, so the expected values follow the display metrics.
 */
package net.cybelia.spring2011.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.data.MessageWrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs the tasks posted to the main looper, so label and size updates from the dialog buttons
	 * are applied before they are checked.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Converts sp to pixels with the app's display metrics, which gives the same unit that
	 * getTextSize returns.
	 */
	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, app.getResources().getDisplayMetrics());
	}

	@Test
	public void settingsChangesReachTheOpenCard() {
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		CardActivity.open(list, new MessageWrap(0, "中秋快乐", 95, null, null, null));
		CardActivity card = Robolectric.buildActivity(CardActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		EditText cardText = card.findViewById(R.id.editCard);
		EditText name = card.findViewById(R.id.editName);
		EditText date = card.findViewById(R.id.editDate);
		// Before any change, the card text is 18 sp and the date field shows today in the
		// year-month-day form with Chinese units.
		assertEquals(sp(18), cardText.getTextSize(), 0.01f);
		assertEquals(DateFormat.format("yyyy年M月d日", System.currentTimeMillis()).toString(), date.getText().toString());

		card.findViewById(R.id.btnRight3).performClick(); // the card's calendar button
		Intent intent = shadowOf(card).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		TextView sizeLabel = settings.findViewById(R.id.textSize);
		assertEquals("18", sizeLabel.getText().toString());

		// text size: two steps up, then OK
		settings.findViewById(R.id.groupTextSize).performClick();
		AlertDialog sizeDialog = latestDialog();
		sizeDialog.findViewById(R.id.btnSizePlus).performClick();
		sizeDialog.findViewById(R.id.btnSizePlus).performClick();
		assertEquals("20", ((TextView) sizeDialog.findViewById(R.id.textCurrentTextSize)).getText().toString());
		// In this dialog the neutral button is OK. The negative button, used further down, resets
		// the size.
		sizeDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("20", sizeLabel.getText().toString());
		assertEquals(sp(20), cardText.getTextSize(), 0.01f);
		// The name field follows the text size at 90 percent, so 20 sp gives 18 sp.
		assertEquals(sp(18), name.getTextSize(), 0.01f); // 90 %

		// reset goes back to 18 whatever the slider shows
		settings.findViewById(R.id.groupTextSize).performClick();
		latestDialog().findViewById(R.id.btnSizePlus).performClick();
		// The step up to 19 is shown on the slider but is discarded, because the negative button
		// resets the size to 18.
		latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("18", sizeLabel.getText().toString());
		assertEquals(sp(18), cardText.getTextSize(), 0.01f);

		// text style: bold
		settings.findViewById(R.id.groupTextStyle).performClick();
		// Option 1 of the style list is bold. It applies to both the card text and the date field.
		MessageListActivityTest.chooseOption(1);
		assertEquals("粗体", ((TextView) settings.findViewById(R.id.textStyle)).getText().toString());
		assertEquals(Typeface.BOLD, cardText.getTypeface().getStyle());
		assertEquals(Typeface.BOLD, date.getTypeface().getStyle());

		// date format: yyyy-MM-dd
		settings.findViewById(R.id.groupDateFormat).performClick();
		// Option 1 of the date formats is yyyy-MM-dd. The open card's date field is rewritten in
		// that form.
		MessageListActivityTest.chooseOption(1);
		String expected = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
		assertEquals(expected, ((TextView) settings.findViewById(R.id.textDateFormat)).getText().toString());
		assertEquals(expected, date.getText().toString());
	}
}
