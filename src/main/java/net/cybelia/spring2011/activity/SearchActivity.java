/*
 * Search screen: a keyword typed into the field is submitted by the button or by the keyboard's
 * search action, recorded in the LitePal Keyword table, and opened as MessageListActivity search
 * results. KeywordFragment shows the keyword history, and this activity asks it to reload after
 * each change; the clear text deletes the whole history.
 */
package net.cybelia.spring2011.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.fragment.KeywordFragment;
import net.cybelia.spring2011.litepal.Keyword;

import org.litepal.crud.DataSupport;

public class SearchActivity extends BaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener {

	private ImageButton mBtnBack;
	private TextView mTextTitle;
	private EditText mEditKeyword;
	private ImageButton mBtnSearch;
	private KeywordFragment mKeywordFragment;
	private TextView mTextClear;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		mBtnBack = findViewById(R.id.btnBack);
		mTextTitle = findViewById(R.id.textTitle);
		mEditKeyword = findViewById(R.id.editKeyword);
		mBtnSearch = findViewById(R.id.btnSearch);
		mTextClear = findViewById(R.id.textClear);

		mBtnSearch.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mTextClear.setOnClickListener(this);
		mEditKeyword.setOnEditorActionListener(this);

		mTextTitle.setText(R.string.search);
		mTextTitle.setVisibility(View.GONE);

		// The fragment instance is kept in mKeywordFragment because loadKeyword calls it, so
		// loadKeyword works only after onCreate.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.replace(R.id.content,
				mKeywordFragment = new KeywordFragment());
		transaction.commit();

		hiddenInputMethod();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (actionId == EditorInfo.IME_ACTION_SEARCH) {

			String keyword = mEditKeyword.getText().toString();
			search(keyword);
		}
		// Returning false marks the action as not consumed, so the default editor handling still
		// runs.
		return false;
	}

	@Override
	public void onClick(View v) {

		if (v == mBtnSearch) {

			String keyword = mEditKeyword.getText().toString();
			search(keyword);
		} else if (v == mBtnBack) {

			finish();
		} else if (v == mTextClear) {

			// Reloads the history only if rows were actually deleted.
			int count = DataSupport.deleteAll(Keyword.class);
			if (count > 0) {
				
				loadKeyword(false);
			}
		}
	}

	public void search(String keyword) {

		if (!TextUtils.isEmpty(keyword)) {

			addKeyword(keyword);

			MessageListActivity.openSearch(this, keyword);
		} else {

			displayInputError(mEditKeyword, R.string.keywords_is_empty);
		}
	}

	private void addKeyword(String keyword) {

		// An existing keyword is deleted and saved again as a new row, so the history never holds
		// duplicates.
		boolean exist = DataSupport.isExist(Keyword.class, "keyword = ?",
				keyword);
		if (exist) {

			DataSupport.deleteAll(Keyword.class, "keyword = ?", keyword);
		}
		
		Keyword keywordObj = new Keyword(keyword);
		boolean isOk = keywordObj.save();
		if (isOk) {

			loadKeyword(false);
		}
	}

	/**
	 * Passes limit straight to the fragment; every call in this class passes false.
	 */
	public void loadKeyword(boolean limit) {
	
		mKeywordFragment.loadKeyword(limit);
	}

	public static void open(Context context) {

		Intent intent = new Intent(context, SearchActivity.class);
		context.startActivity(intent);
	}
}
