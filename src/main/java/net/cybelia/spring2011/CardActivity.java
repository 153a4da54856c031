/*
 * Turns a message into a greeting card and sends it as an image. The message HTML is shown over a
 * background and text colour chosen from its column id, with an editable signature below it.
 * onCreate finishes when the intent has no "message" extra; otherwise initCard styles the card and
 * restores the last saved signature. sendCard(View) rejects an empty signature, then SendCardTask
 * hides the cursor, draws the card to a JPEG on external storage through createCard, and opens a
 * send chooser or shows a failure toast.
 */
package net.cybelia.spring2011;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.cybelia.spring2011.util.SettingsUtils;

public class CardActivity extends BaseActivity {
	/**
	 * Settings key shared by getSignature and saveSignature, so the signature typed on one card is
	 * filled in on the next.
	 */
	private static final String KEY_SIGNATURE = "key_signature";
	public static CardMould CARD_CHUNJIE = new CardMould(
			R.drawable.chunjie_hk, Color.YELLOW);
	public static CardMould CARD_LOVE = new CardMould(R.drawable.love_hk,
			Color.RED);
	public static CardMould CARD_OTHER = new CardMould(R.drawable.other_hk,
			Color.BLACK);
	public static CardMould CARD_SHENDAN = new CardMould(
			R.drawable.shendan_hk, Color.parseColor("#00a549"));
	public static CardMould CARD_SHENGRI = new CardMould(
			R.drawable.shengri_hk, Color.parseColor("#876029"));
	public static CardMould CARD_JIEHUN = new CardMould(R.drawable.jiehun_hk,
			Color.YELLOW);
	public static CardMould CARD_ZHONGQIU = new CardMould(
			R.drawable.zhongqiu_hk, Color.YELLOW);

	private LinearLayout mGroupCard;
	private TextView mTextCard;
	private TextView mTextTitle;
	private EditText mEditName;
	private ImageButton mBtnBack;

	/**
	 * Pairs a drawable resource id for the card background with an ARGB colour that initCard
	 * applies to both the message text and the signature.
	 */
	public static final class CardMould {
		public int mBackground;
		public int mTextColor;

		public CardMould(int background, int textColor) {
			this.mBackground = background;
			this.mTextColor = textColor;
		}
	}

	/**
	 * Maps fixed lists of column ids to moulds; for example, id 93 yields CARD_LOVE. Any id not
	 * listed, such as 1, falls back to CARD_OTHER, so the result is never null.
	 */
	private CardMould getCardMould(int id) {
		CardMould mould;
		if (id == 59 || id == 62 || id == 64 || id == 121) {
			mould = CARD_CHUNJIE;
		} else if (id == 60 || id == 93 || id == 237) {
			mould = CARD_LOVE;
		} else if (id == 120) {
			mould = CARD_SHENDAN;
		} else if (id == 67) {
			mould = CARD_SHENGRI;
		} else if (id == 211) {
			mould = CARD_JIEHUN;
		} else if (id == 95) {
			mould = CARD_ZHONGQIU;
		} else {
			mould = CARD_OTHER;
		}
		return mould;
	}

	private String getSignature() {
		return SettingsUtils.getString(getContentResolver(), KEY_SIGNATURE);
	}

	private void initCard(MessagesActivity.MessageData data) {
		String message = data.mMessage;

		CardMould mould = getCardMould(data.mColumnId);
		if (mould != null) {
			// The message is parsed as HTML, so tags in it are rendered as formatting rather than
			// shown as text.
			mTextCard.setText(Html.fromHtml(message));
			mTextCard.setTextColor(mould.mTextColor);
			mEditName.setTextColor(mould.mTextColor);
			mGroupCard.setBackgroundResource(mould.mBackground);
		}

		String signature = getSignature();
		if (!TextUtils.isEmpty(signature)) {
			mEditName.setText(signature);
			// Places the cursor at the end of the restored signature so typing appends to it.
			mEditName.setSelection(signature.length());
		}

		hiddenInputMethod();
	}

	/**
	 * The existing file is deleted and recreated before the JPEG is written at quality 100. After
	 * a successful write the bitmap is recycled, so callers must not draw with it again. Any
	 * IOException makes the method return false.
	 */
	private boolean savePic(Bitmap bitmap, String path) {
		try {
			File myCaptureFile = new File(path);
			if (myCaptureFile.exists()) {
				myCaptureFile.delete();
			}
			myCaptureFile.createNewFile();

			FileOutputStream fos = new FileOutputStream(path);
			if (fos != null) {
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			}

			bitmap.recycle();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	private boolean saveSignature(String signature) {
		return SettingsUtils.putString(getContentResolver(), KEY_SIGNATURE,
				signature);
	}

	private void sendCard(String path) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		// The saved JPEG is shared as a file URI in EXTRA_STREAM. The chooser lets the user pick
		// the receiving app, and having no app at all is reported with a toast.
		Uri uri = Uri.fromFile(new File(path));
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);

		try {
			startActivity(Intent.createChooser(intent,
					getText(R.string.send_friend)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.dont_send_label, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * This reads view sizes and draws views, so it runs on the UI thread. The group must already be
	 * laid out, because a zero width or height makes createBitmap throw. The output
	 * path is fixed, so each card overwrites the last. The signature is saved even if writing the
	 * image fails.
	 */
	public String createCard() {
		Bitmap bitmap = Bitmap.createBitmap(mGroupCard.getWidth(),
				mGroupCard.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		mGroupCard.draw(c);

		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/my_card.jpg";
		saveSignature(mEditName.getText().toString());
		if (savePic(bitmap, path)) {
			return path;
		}

		return null;
	}

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_card);

		mGroupCard = (LinearLayout) findViewById(R.id.groupCard);
		mTextCard = (TextView) findViewById(R.id.textCard);
		mEditName = (EditText) findViewById(R.id.editName);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mTextTitle.setText(R.string.card_detailed);

		Intent intent = getIntent();
		// With no message extra there is nothing to draw, so the activity closes at once.
		if (intent != null && intent.getSerializableExtra("message") != null) {
			MessagesActivity.MessageData data = (MessagesActivity.MessageData) intent
					.getSerializableExtra("message");
			initCard(data);
		} else {
			finish();
		}
	}

	/**
	 * The cursor is hidden before drawing so it does not appear in the saved image;
	 * SendCardTask.onPostExecute shows it again whatever the outcome.
	 */
	public void sendCard(View view) {
		if (!TextUtils.isEmpty(mEditName.getText().toString())) {
			mEditName.setCursorVisible(false);
			SendCardTask task = new SendCardTask();
			task.execute();
		} else {
			Toast.makeText(this, R.string.signature_is_empty, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * setPackage limits the view intent to one fixed app package. If that app is not installed,
	 * the exception is only logged and nothing is shown to the user.
	 */
	public void shareCardToWX(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		intent.setPackage("com.tencent.mm");
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The path is set in onPreExecute and only passed through by doInBackground, so onPostExecute
	 * receives exactly what createCard returned.
	 */
	public class SendCardTask extends AsyncTask<Void, Void, String> {
		private String mPath;

		@Override
		protected String doInBackground(Void... params) {
			return mPath;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mEditName.setCursorVisible(true);
			// A null path means createCard could not write the JPEG.
			if (result != null) {
				sendCard(result);
			} else {
				Toast.makeText(getBaseContext(), R.string.create_card_failed,
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The card's views are read and drawn here, on the UI thread.
			mPath = createCard();
		}
	}
}
