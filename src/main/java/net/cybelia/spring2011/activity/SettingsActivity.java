/*
 * Shows the current card text size, text style and date format, and lets the user change each one
 * through a dialog. onCreate binds the views, loads the style names and date patterns from string
 * arrays, and calls initView to fill the summary labels from mConfig. onClick sends a tap on each
 * row to its display method. Each dialog stores the new choice through mConfig, refreshes its
 * label and sends a broadcast whose action names the changed setting. The style and date-format
 * indexes held by mConfig are used directly as positions in the two arrays, so they must stay
 * within the arrays' bounds.
 */
package net.cybelia.spring2011.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.app.AlertDialog;

public class SettingsActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView mTextTitle, mTextSize, mTextStyle, mTextDateFormat;
	private ImageButton mBtnBack;
	private RelativeLayout mGroupTextSize, mGroupTextStyle, mGroupDateFormat;

	/**
	 * Loaded once in onCreate; the style index from mConfig selects an entry here for both the
	 * summary label and the dialog list.
	 */
	private String[] mCardTextStyleOptions = null;
	/**
	 * Holds date/time patterns, not display text; each is rendered with the current time before it
	 * is shown, so the user sees a sample date rather than the pattern.
	 */
	private String[] mCardDateTimeFormatValues = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);
		mTextTitle = findViewById(R.id.textTitle);
		mBtnBack = findViewById(R.id.btnBack);

		mGroupTextSize = findViewById(R.id.groupTextSize);
		mTextSize = findViewById(R.id.textSize);
		mGroupTextStyle = findViewById(R.id.groupTextStyle);
		mTextStyle = findViewById(R.id.textStyle);
		mGroupDateFormat = findViewById(R.id.groupDateFormat);
		mTextDateFormat = findViewById(R.id.textDateFormat);

		// Both arrays must be loaded before initView runs, because initView indexes into them.
		mCardTextStyleOptions = getResources().getStringArray(
				R.array.text_style_options);
		mCardDateTimeFormatValues = getResources().getStringArray(
				R.array.card_date_time_format_values);

		mBtnBack.setOnClickListener(this);

		mGroupTextSize.setOnClickListener(this);
		mGroupTextStyle.setOnClickListener(this);
		mGroupDateFormat.setOnClickListener(this);

		mTextTitle.setText(R.string.settings);
		initView();
	}

	/**
	 * An empty style name or an empty formatted date leaves that label's existing text in place.
	 */
	private void initView() {
		int textSize = mConfig.getCardTextSize();
		mTextSize.setText(String.valueOf(textSize));

		int cardTextStyleIndex = mConfig.getCardTextStyleIndex();
		String textStyle = mCardTextStyleOptions[cardTextStyleIndex];
		if (!TextUtils.isEmpty(textStyle)) {
			mTextStyle.setText(textStyle);
		}

		int cardDateTimeFormatIndex = mConfig.getCardDateTimeFormatIndex();
		CharSequence dateTimeFormat = DateFormat.format(mCardDateTimeFormatValues[cardDateTimeFormatIndex], System.currentTimeMillis());
		if (!TextUtils.isEmpty(dateTimeFormat)) {
			mTextDateFormat.setText(dateTimeFormat);
		}
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		}
		else if (mGroupTextSize == v) {
			displayTextSizeSettings();
		}
		else if (mGroupTextStyle == v) {
			displayTextStyleSettings();
		}
		else if (mGroupDateFormat == v) {
			displayDateTimeFormatSettings();
		}
	}

	/**
	 * Builds a seek bar dialog that starts at the stored size. Only OK saves the slider position.
	 * Reset saves 18 whatever the slider shows, and cancel stores nothing. Both saving paths go
	 * through updateTextSize.
	 */
	private void displayTextSizeSettings() {
		int oldTextSize = mConfig.getCardTextSize();
		View widget = mLayoutInflater.inflate(R.layout.seekbar, null, false);
		final SeekBar seekBar = widget.findViewById(R.id.seekControlBar);
		ImageView textSizeReduce = widget.findViewById(R.id.btnSizeReduce);
		ImageView textSizePlus = widget.findViewById(R.id.btnSizePlus);
		final TextView textCurrentTextSize = widget.findViewById(R.id.textCurrentTextSize);
		final TextView textMaxTextSize = widget.findViewById(R.id.textMaxTextSize);

		// Steps the slider down by one and stops at 0; the change listener below then updates the
		// size label.
		textSizeReduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int progress = seekBar.getProgress();
				if (progress > 0) {
					seekBar.setProgress(--progress);
				}
			}
		});
		textSizePlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int progress = seekBar.getProgress();
				if (progress < seekBar.getMax()) {
					seekBar.setProgress(++progress);
				}
			}
		});

		// The maximum is set before the progress, so the stored size is clamped into 0..100. A
		// stored 120 would start the slider at 100.
		seekBar.setMax(100);
		seekBar.setProgress(oldTextSize);

		// Set by hand because the change listener is attached after setProgress and so does not
		// report the starting value.
		textCurrentTextSize.setText(String.valueOf(oldTextSize));
		textMaxTextSize.setText(String.valueOf(seekBar.getMax()));

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textCurrentTextSize.setText(String.valueOf(progress));
			}
		});
		new AlertDialog.Builder(this)
		.setDialogTitle(R.string.text_size)
		.setDialogView(widget)
		.setButton3(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int textSize = seekBar.getProgress();
				updateTextSize(textSize);
			}
		})
		.setButton2(R.string.reset, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				updateTextSize(18);
			}
		})
		.setButton1(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}

	private void displayTextStyleSettings() {
		// Captured when the dialog opens. A tap on the item that is already selected is ignored,
		// so nothing is stored or broadcast.
		final int cardTextStyleIndex = mConfig.getCardTextStyleIndex();
		new AlertDialog.Builder(this)
		.selectMode(true)
		.setSelectIndex(cardTextStyleIndex)
		.setDialogTitle(R.string.text_style)
		.setDialogItems(mCardTextStyleOptions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (cardTextStyleIndex != which) {
					String textStyle = mCardTextStyleOptions[which];
					if (!TextUtils.isEmpty(textStyle)) {
						mTextStyle.setText(textStyle);
					}
					mConfig.setCardTextStyleIndex(which);
					Intent intent = new Intent("net.cybelia.spring2011.action.ACTION_UPDATE_TEXT_STYLE");
					sendBroadcast(intent);
				}
			}
		})
		.show();
	}

	private void displayDateTimeFormatSettings() {
		final int cardDateTimeFormatIndex = mConfig.getCardDateTimeFormatIndex();

		// Renders every pattern with the current time so the list shows sample dates, while the
		// tapped position still maps back to mCardDateTimeFormatValues.
		int len = mCardDateTimeFormatValues.length;
		String[] formats = new String[len];
		for (int i= 0; i < len; i++) {
			formats[i] = DateFormat.format(mCardDateTimeFormatValues[i], System.currentTimeMillis()).toString();
		}
		new AlertDialog.Builder(this)
		.selectMode(true)
		.setSelectIndex(cardDateTimeFormatIndex)
		.setDialogTitle(R.string.date_format)
		.setDialogItems(formats, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a different index is stored and broadcast, as in the style dialog.
				if (cardDateTimeFormatIndex != which) {
					CharSequence dateTimeFormat = DateFormat.format(mCardDateTimeFormatValues[which], System.currentTimeMillis());
					if (!TextUtils.isEmpty(dateTimeFormat)) {
						mTextDateFormat.setText(dateTimeFormat);
					}
					mConfig.setCardDateTimeFormatIndex(which);
					Intent intent = new Intent("net.cybelia.spring2011.action.ACTION_UPDATE_DATE_FORMAT");
					sendBroadcast(intent);
				}
			}
		})
		.show();
	}

	/**
	 * Stores the size, updates the row label and broadcasts the text-size action; both the OK and
	 * the reset buttons call this.
	 */
	private void updateTextSize(int textSize) {
		mConfig.setCardTextSize(textSize);
		mTextSize.setText(String.valueOf(textSize));
		sendBroadcast(new Intent("net.cybelia.spring2011.action.ACTION_UPDATE_TEXT_SIZE"));
	}

	/**
	 * Starts the activity from the caller's context without extras.
	 */
	public static void open(Context context) {
		Intent intent = new Intent(context, SettingsActivity.class);
		context.startActivity(intent);
	}
}
