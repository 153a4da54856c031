/*
 * Lets the user report a problem with a message passed in as a MessageWrap: checkbox causes loaded
 * from a string array plus optional free text are combined into one report string and uploaded
 * through Bmob as a MessageError. Typing in the free-text field ticks the last checkbox. open
 * stores the MessageWrap under "extra_message", and report refuses to submit without it or without
 * any cause.
 */
package net.cybelia.spring2011.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.bmob.MessageError;
import net.cybelia.spring2011.data.MessageWrap;

public class ReportErrorActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private Button mBtnCommit;
	private LinearLayout mGroupCause;
	private EditText mEditCause;
	private MessageWrap mMessageWrap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_report_error);

		mTextTitle = findViewById(R.id.textTitle);
		mBtnBack = findViewById(R.id.btnBack);
		mEditCause = findViewById(R.id.editCause);
		mBtnCommit = findViewById(R.id.btnCommit);
		mGroupCause = findViewById(R.id.groupCause);

		mTextTitle.setText(R.string.i_would_report_error);
		mBtnBack.setOnClickListener(this);
		mBtnCommit.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			mMessageWrap = (MessageWrap) intent.getSerializableExtra("extra_message");
		}

		mEditCause.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Any change to the text, deletions included, ticks the last checkbox in the
				// group; unticking it by hand does not clear the text.
				if (mGroupCause.getChildCount() > 0) {
				
					View v = mGroupCause.getChildAt(mGroupCause.getChildCount() - 1);
					if (v instanceof CheckBox) {

						CheckBox checkBox = (CheckBox) v;
						if (!checkBox.isChecked()) {

							checkBox.setChecked(true);
						}
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		loadCauses();

		hiddenInputMethod();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void loadCauses() {

		// One checkbox per cause_options entry, in array order. It is inflated against mGroupCause
		// for layout params but attached explicitly.
		String[] causes = getResources().getStringArray(R.array.cause_options);
		for (String cause : causes) {

			CheckBox checkBox = (CheckBox) mLayoutInflater.inflate(
					R.layout.checkbox_item, mGroupCause, false);
			checkBox.setText(cause);

			mGroupCause.addView(checkBox);
		}
	}

	@Override
	public void onClick(View v) {

		if (mBtnBack == v) {

			finish();
		} else if (mBtnCommit == v) {

			report();
		}
	}

	private void report() {

		// Stays null until a cause or text is added, so null means the report is empty.
		StringBuffer causeBuffer = null;
		// Index counts every child, ticked or not, so numbers match option positions: ticking the
		// 1st and 3rd options gives entries numbered 1 and 3, formatted by cause_format.
		int index = 1;
		for (int i = 0; i < mGroupCause.getChildCount(); ++i) {

			View v = mGroupCause.getChildAt(i);
			if (v instanceof CheckBox) {

				CheckBox checkBox = (CheckBox) v;
				if (checkBox.isChecked()) {

					if (causeBuffer == null) {
						causeBuffer = new StringBuffer();
					}

					String indexStr = String.valueOf(index);
					causeBuffer.append(getString(R.string.cause_format,
							indexStr, checkBox.getText()));
				}
			}

			++index;
		}

		// The free text is appended after the numbered causes, without a number.
		String cause = mEditCause.getText().toString();
		if(!TextUtils.isEmpty(cause)) {
			
			if (causeBuffer == null) {
				causeBuffer = new StringBuffer();
			}
			causeBuffer.append(cause);
		}
		
		String reportMessage = causeBuffer == null ? "" : causeBuffer.toString();

		// Submission needs at least one ticked cause or some text, and the MessageWrap from the
		// intent.
		if (TextUtils.isEmpty(reportMessage) || mMessageWrap == null) {

			toast(getBaseContext(), R.string.content_is_empty);
		} else {

			String objectId = mMessageWrap.getKey();
			int columnId = mMessageWrap.getColumnId();
			String originalMessage = mMessageWrap.getMessage();
			String image = mMessageWrap.getImageUrl();
			String author = mMessageWrap.getAuthor();

			// The report carries the reported message's key, column, text, image and author along
			// with the composed causes.
			MessageError error = new MessageError(objectId, originalMessage,
					image, author, columnId, reportMessage, 0);

			// Success closes the screen; failure leaves the input in place for a retry.
			error.save(new SaveListener<String>() {

				@Override
				public void done(String objectId, BmobException e) {
					if (e == null) {

						toast(getBaseContext(), R.string.report_success);

						finish();
					} else {

						toast(getBaseContext(), R.string.report_failure);
					}
				}
			});
		}
	}

	public static void open(Context context,
			MessageWrap messageWrap) {

		Intent intent = new Intent(context, ReportErrorActivity.class);
		intent.putExtra("extra_message", messageWrap);
		context.startActivity(intent);
	}
}
