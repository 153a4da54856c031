/*
 * Shows one message in detail. onCreate reads a serialized MessagesActivity.MessageData from the
 * "message" extra, renders its text as HTML and offers back, copy and share actions; it finishes
 * at once when the extra is absent. copy and share(View) are public and take a View, the form used
 * by onClick handlers declared in a layout.
 */
package net.cybelia.spring2011;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

	private Button mBtnAd;
	private ImageButton mBtnBack;
	private TextView mTextMessage;
	private TextView mTextTitle;

	private ClipboardManager mClipboard;

	/**
	 * The ad rule matches MainActivity's; setFlags replaces every paint flag with underline alone,
	 * so anti-aliasing has to be switched back on afterwards.
	 */
	private void initData(MessagesActivity.MessageData data) {
		String message = data.mMessage;
		mTextMessage.setText(Html.fromHtml(message));
		if (mShowAdTitle != null && "true".equals(mShowAdTitle) && mShowAd && mAdText != null && mAdUrl != null) {
			mBtnAd.setText(mAdText);
			Paint paint = mBtnAd.getPaint();
			paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
			paint.setAntiAlias(true);
			mBtnAd.setVisibility(View.VISIBLE);
		} else {
			mBtnAd.setVisibility(View.GONE);
		}
	}

	/**
	 * The body goes into both the title and text extras; if starting the chooser throws, a toast
	 * is shown instead of the activity crashing.
	 */
	private void share(String body) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TITLE, body);
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		try {
			startActivity(Intent.createChooser(sendIntent,
					getText(R.string.share_label)));
		} catch (Exception e) {
			e.printStackTrace();
			toast(getBaseContext(), R.string.dont_share_label);
		}
	}

	/**
	 * Copies the displayed text, whose HTML tags were already turned into styling by fromHtml,
	 * rather than the raw message string.
	 */
	public void copy(View view) {
		String message = mTextMessage.getText().toString();
		mClipboard.setText(message);
		toast(getBaseContext(), R.string.copy_label);
	}

	@Override
	public void onClick(View view) {
		if (view == mBtnAd) {
			BrowserActivity.openUrl(getBaseContext(), mAdUrl, true, false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detailed);
		// Runs before initData, which reads the inherited ad fields.
		initAd();
		mTextMessage = (TextView) findViewById(R.id.textMessage);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MessageActivity.this.finish();
			}
		});

		mBtnAd = (Button) findViewById(R.id.btnAd);
		mBtnAd.setOnClickListener(this);

		mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		mTextTitle.setText(R.string.message_detailed);
		Intent intent = getIntent();
		// The extra is read twice, once for the null check and once for the cast.
		if (intent != null && intent.getSerializableExtra("message") != null) {
			initData((MessagesActivity.MessageData) intent.getSerializableExtra("message"));
		} else {
			finish();
		}
	}

	public void share(View view) {
		String message = mTextMessage.getText().toString();
		share(message);
	}
}
