/*
 * Lets the user write a message, choose a category from a spinner that is filled in the
 * background, optionally give an image URL and an author, and upload it through Bmob, then store a
 * local LocalRecommend copy once the upload succeeds. onCreate wires the views, prefills the
 * message from an ACTION_SEND share and the author from mConfig, and starts LoadCategoryAsyncTask.
 * mAdapter stays null until that task's onPostExecute runs, so every reader of it checks for null
 * first. The preselected category comes from the "extra_column_id" extra set by open, falling back
 * to the category that onDestroy saved in mConfig together with the author.
 */
package net.cybelia.spring2011.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.app.CustomDialog;
import net.cybelia.spring2011.app.IntArrayAdapter;
import net.cybelia.spring2011.bmob.MessageRecommend;
import net.cybelia.spring2011.litepal.LocalRecommend;
import net.cybelia.spring2011.text.LimitLengthFilter;
import net.cybelia.spring2011.util.AbstractAsyncTask;
import net.cybelia.spring2011.util.CategoryUtils;
import net.cybelia.spring2011.util.NormalUtils;

public class RecommendActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Maximum passed to LimitLengthFilter, the only input filter set on the author field.
	 */
	private static final int AUTHOR_LIMIT_LENGTH = 32;

	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private ImageButton mBtnRight;
	private EditText mEditMessage;
	private EditText mEditImage;
	private EditText mEditAuthor;
	private Spinner mSpinnerCategory;
	private Button mBtnSubmit;
	/**
	 * Maps spinner positions to column ids; position 0 is the placeholder label with value 0. It
	 * is null until LoadCategoryAsyncTask finishes.
	 */
	private IntArrayAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recommend);

		mTextTitle = findViewById(R.id.textTitle);
		mBtnBack = findViewById(R.id.btnBack);
		mBtnRight = findViewById(R.id.btnRight);
		mEditMessage = findViewById(R.id.editMessage);
		mEditImage = findViewById(R.id.editImage);
		mEditAuthor = findViewById(R.id.editAuthor);
		mSpinnerCategory = findViewById(R.id.spinnerCategory);
		mBtnSubmit = findViewById(R.id.btnSubmit);

		mTextTitle.setText(R.string.recommend_title);
		mBtnBack.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setImageResource(R.drawable.ic_actionbar_order);
		mBtnRight.setOnClickListener(this);

		InputFilter[] authorFilters = new InputFilter[1];
		authorFilters[0] = new LimitLengthFilter(AUTHOR_LIMIT_LENGTH);
		mEditAuthor.setFilters(authorFilters);

		Intent intent = getIntent();
		String action = intent.getAction();
		// When the screen is started from another app's share, the shared text becomes the message
		// and the cursor is placed after it so typing appends.
		if (Intent.ACTION_SEND.equals(action)) {
			String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
			if (!TextUtils.isEmpty(sharedText)) {
				mEditMessage.setText(sharedText);
				mEditMessage.setSelection(sharedText.length());
			}
		}

		String author = mConfig.getAuthor();
		if (!TextUtils.isEmpty(author)) {
			mEditAuthor.setText(author);
			mEditAuthor.setSelection(author.length());
		}

		// The image URL field is shown only while the interesting-images column is selected; this
		// also runs when onPostExecute sets the adapter and the preselection.
		mSpinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (mAdapter != null) {
					int value = mAdapter.getValue(position);
					// The interesting-images category needs an image URL
					if (CategoryUtils.Category.COLUMN_ID_INTERESTING_IMAGE == value) {
						mEditImage.setVisibility(View.VISIBLE);
					} else {
						mEditImage.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		loadCategory();
		hiddenInputMethod();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Author and category are stored so the next launch can prefill them. The category is
		// saved only if the adapter loaded, otherwise the stored value is kept; leaving the
		// placeholder selected stores 0.
		String author = mEditAuthor.getText().toString();
		mConfig.setAuthor(author);

		if (mAdapter != null) {
			int position = mSpinnerCategory.getSelectedItemPosition();
			int value = mAdapter.getValue(position);
			mConfig.setCategory(value);
		}
	}

	private void loadCategory() {
		new LoadCategoryAsyncTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {

			finish();
		} else if (mBtnSubmit == v) {

			recommend();
		} else if (mBtnRight == v) {
			
			// Opens MessageListActivity in recommend mode, titled with my_recommend_message.
			MessageListActivity.openRecommend(this, getString(R.string.my_recommend_message));
		}
	}

	/**
	 * Checks the input in this order: message, then category, then the image URL. The URL is only
	 * required for the interesting-images column. Only one error is shown, and the failing field
	 * gets focus.
	 */
	private void recommend() {

		String message = mEditMessage.getText().toString();
		String author = mEditAuthor.getText().toString();
		String image = mEditImage.getText().toString();

		// Stays 0 when the categories have not loaded or the placeholder is selected; both count
		// as no category chosen.
		int column = 0;
		if (mAdapter != null) {
			int position = mSpinnerCategory.getSelectedItemPosition();
			column = mAdapter.getValue(position);
		}

		// If the message is empty and no category is chosen, only the empty-message error is
		// shown.
		if (column == 0 || TextUtils.isEmpty(message)) {

			if (TextUtils.isEmpty(message)) {
				toast(getBaseContext(), R.string.content_is_empty);

				mEditMessage.requestFocus();
			} else if (column == 0) {
				toast(getBaseContext(), R.string.please_select_category);

				mSpinnerCategory.requestFocus();
			}
		} else if (CategoryUtils.Category.COLUMN_ID_INTERESTING_IMAGE == column
				&& (TextUtils.isEmpty(image) || !NormalUtils.isUrl(image))) {

			// An empty URL and a malformed one get different messages; malformed text is selected
			// so the next keystroke replaces it.
			if (TextUtils.isEmpty(image)) {
				toast(getBaseContext(), R.string.url_is_empty);

				mEditImage.requestFocus();
			} else if (!NormalUtils.isUrl(image)) {
				toast(getBaseContext(), R.string.url_format_error);

				mEditImage.requestFocus();
				mEditImage.setSelection(0, image.length());
			}
		} else {

			// Final copy so the anonymous save callback can read the column.
			final int columnId = column;

			final MessageRecommend recommend = new MessageRecommend(message,
					column, image, author);
			// The upload is asynchronous. Only on success is the local record saved, using the
			// objectId the server assigned to recommend; on failure nothing is stored and the
			// screen stays open with the input for a retry.
			recommend.save(new SaveListener<String>() {

				@Override
				public void done(String objectId, BmobException e) {
					if (e == null) {
						toast(getBaseContext(), R.string.submit_success);

						String objId = recommend.getObjectId();

						LocalRecommend localRecommend = new LocalRecommend(
								message, columnId, author, objId, image);
						localRecommend.save();

						finish();
					} else {
						toast(getBaseContext(), R.string.submit_failure);
					}
				}
			});
		}
	}

	/**
	 * Builds the spinner's labels and column ids off the main thread from three XML resources, in
	 * the order festivals, common, other, while a loading dialog is shown; onPostExecute installs
	 * the result and picks the initial selection.
	 */
	private class LoadCategoryAsyncTask extends
			AbstractAsyncTask<Void, Void> {

		private CustomDialog mDialog;
		private String[] mCategoryOptions;
		private int[] mCategoryValues;
		private List<String> mCategoryOptionsList;
		private List<Integer> mCategoryValuesList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mDialog = new CustomDialog(RecommendActivity.this, R.string.loading);
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// get categories
			List<CategoryUtils.Category> festivals = CategoryUtils.getCategory(
					getBaseContext(), R.xml.festivals);
			List<CategoryUtils.Category> commons = CategoryUtils.getCategory(
					getBaseContext(), R.xml.common);
			List<CategoryUtils.Category> others = CategoryUtils.getCategory(getBaseContext(),
					R.xml.other);

			mCategoryOptionsList = new ArrayList<String>();
			mCategoryValuesList = new ArrayList<Integer>();

			// Placeholder first entry with value 0, which recommend() reads as no category chosen.
			mCategoryOptionsList.add(getString(R.string.category_label));
			mCategoryValuesList.add(0);

			if (!NormalUtils.isEmpty(festivals)) {

				for (CategoryUtils.Category category : festivals) {

					mCategoryOptionsList.add(category.getName());

					mCategoryValuesList.add(category.getColumnId());
				}
			}
			if (!NormalUtils.isEmpty(commons)) {
				for (CategoryUtils.Category category : commons) {
					mCategoryOptionsList.add(category.getName());

					mCategoryValuesList.add(category.getColumnId());
				}
			}
			if (!NormalUtils.isEmpty(others)) {
				for (CategoryUtils.Category category : others) {
					mCategoryOptionsList.add(category.getName());

					mCategoryValuesList.add(category.getColumnId());
				}
			}

			// Every add pairs a label with a value, so both sizes match and label i belongs to
			// value i in the arrays given to IntArrayAdapter.
			int optionSize = mCategoryOptionsList.size();
			int valueSize = mCategoryValuesList.size();

			mCategoryOptions = new String[optionSize];
			mCategoryValues = new int[valueSize];

			for (int i = 0; i < optionSize; ++i) {

				mCategoryOptions[i] = mCategoryOptionsList.get(i);
			}

			for (int i = 0; i < valueSize; ++i) {

				mCategoryValues[i] = mCategoryValuesList.get(i);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			mDialog.dismiss();

			mAdapter = new IntArrayAdapter(getBaseContext(), mCategoryOptions,
					mCategoryValues);

			mSpinnerCategory.setAdapter(mAdapter);
			
			Intent intent = getIntent();
			if (intent != null) {
				// The extra wins, and 0 falls back to the stored category. For example, with
				// values [0, 5, 9] and columnId 9, indexOf returns 2 and that row is selected; an
				// id that is not in the list leaves the placeholder selected.
				int columnId = intent.getIntExtra("extra_column_id", 0);
				if (columnId == 0) {
					columnId = mConfig.getCategory();
				}

				if (columnId != 0) {
					int index = mCategoryValuesList.indexOf(columnId);
					if (index != -1) {
						mSpinnerCategory.setSelection(index);	
					}
				}
			}
		}
	}

	/**
	 * Starts this screen with a column id to preselect; 0 means use the stored category.
	 */
	public static void open(Context context, int columnId) {

		Intent intent = new Intent(context, RecommendActivity.class);
		intent.putExtra("extra_column_id", columnId);
		context.startActivity(intent);
	}
}
