/*
 * Search screen that stores each submitted keyword in the SearchHistory provider table and passes
 * it to MessagesActivity.startSearch. A CursorLoader lists up to 20 of the newest history rows. A
 * search can start from the search button, from the keyboard's search action, or from a tap on a
 * history row, whose view tag holds the keyword. insertKeywords keeps one row per keyword and
 * refreshes its add_time on reuse, so the newest-first list brings repeated searches back to the
 * top. Each row's delete button removes that row by id.
 */
package net.cybelia.spring2011;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.spring2011.provider.MessageColumn;

public class SearchActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * QUERY_DATA_ID is both the loader id and the page index used to compute the query offset.
     */
    protected static final int QUERY_DATA_ID = 0;
    protected static final int MAX_COUNT = 20;

    private EditText mEditKeywords;
    private ImageButton mBtnSearch;
    private ListView mListView;
    private KeywordsAdapter mAdapter;
    private TextView mTextEmpty;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private View mProgress;

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // bindView sets the tag to the row's keyword string.
            Object keywordsObj = view.getTag();
            String keywords = keywordsObj.toString();
            if (keywords != null) {
                search(keywords);
            } else {
                toast(getBaseContext(), R.string.keywords_is_empty);
            }
        }
    };

    private void initData() {
        getSupportLoaderManager().initLoader(QUERY_DATA_ID, null, this);
    }

    private void insertKeywords(String keywords) {
        // add_time is stored in seconds, not milliseconds.
        long now = System.currentTimeMillis() / 1000;

        Cursor cursor = null;

        String[] projection = new String[] {
            "_id"
        };
        String keywordSelection = "keywords = ?";
        String[] keywordArgs = new String[] {
            keywords
        };

        try {
            cursor = getContentResolver().query(MessageColumn.SearchHistory.CONTENT_URI, projection, keywordSelection, keywordArgs, null);
            // An existing row only has its add_time refreshed; a new keyword is inserted. Any
            // exception is printed and the keyword goes unrecorded, but search() still goes on to
            // start the search.
            if (cursor.moveToFirst()) {

                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                if (id > 0) {
                    Uri uri = ContentUris.withAppendedId(MessageColumn.SearchHistory.CONTENT_URI, id);

                    ContentValues values = new ContentValues();
                    values.put("add_time", now);
                    getContentResolver().update(uri, values, null, null);
                }
            } else {

                ContentValues values = new ContentValues();
                values.put("keywords", keywords);
                values.put("add_time", now);

                getContentResolver().insert(MessageColumn.SearchHistory.CONTENT_URI, values);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void search(String keywords) {

        // TextUtils.isEmpty rejects null and ""; the text is not trimmed, so spaces alone still
        // count as a search.
        if (!TextUtils.isEmpty(keywords)) {
            // Writing the keyword back puts a tapped history entry into the edit box, with the
            // cursor at its end.
            mEditKeywords.setText(keywords);
            mEditKeywords.setSelection(keywords.length());
            insertKeywords(keywords);
            MessagesActivity.startSearch(this, keywords);
        } else {
            displayInputError(mEditKeywords, R.string.keywords_is_empty);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mListView = (ListView) findViewById(R.id.list1);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mEditKeywords = (EditText) findViewById(R.id.editKeywords);
        mBtnSearch = (ImageButton) findViewById(R.id.imgbtnSearch);
        mTextEmpty = (TextView) findViewById(R.id.txt_empty);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mProgress = findViewById(R.id.progress);

        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String keywords = mEditKeywords.getText().toString();
                search(keywords);
            }
        });

        mEditKeywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keywords = mEditKeywords.getText().toString();
                    search(keywords);
                }

                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        mTextTitle.setText(R.string.message_search);
        hiddenInputMethod();
        initData();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
        // Gives offset 0, so the sort argument is "add_time desc LIMIT 0 , 20". SQLite reads that
        // as the 20 newest rows when the provider places the sort string into its query.
        int offset = QUERY_DATA_ID * MAX_COUNT;

        return new CursorLoader(getBaseContext(), MessageColumn.SearchHistory.CONTENT_URI, null, null, null, "add_time desc LIMIT " + offset + " , " + MAX_COUNT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the loader together with the activity.
        getSupportLoaderManager().destroyLoader(QUERY_DATA_ID);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Each load builds a new adapter; an empty result hides the list and shows the empty text.
        if (cursor.getCount() > 0) {
            mTextEmpty.setVisibility(View.GONE);
            mAdapter = new KeywordsAdapter(getBaseContext(), cursor);
            mListView.setAdapter(mAdapter);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mTextEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * The two-argument CursorAdapter constructor is deprecated, so its warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    private final class KeywordsAdapter extends CursorAdapter {

        private LayoutInflater mLayoutInflater;

        public KeywordsAdapter(Context context, Cursor c) {
            super(context, c);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            TextView textKeywords = (TextView) view.findViewById(R.id.textKeywords);
            ImageButton btnDelete = (ImageButton) view.findViewById(R.id.btnDelete);

            String keywords = cursor.getString(cursor.getColumnIndexOrThrow("keywords"));
            // Final so the delete listener can capture it; rebinding a recycled row replaces the
            // listener with one for the new id.
            final int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            textKeywords.setText(keywords);
            btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri uri = ContentUris.withAppendedId(MessageColumn.SearchHistory.CONTENT_URI, id);
                    getContentResolver().delete(uri, null, null);
                }
            });

            // The list's click listener reads this tag to rerun the search.
            view.setTag(keywords);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mLayoutInflater.inflate(R.layout.keywords_item, parent, false);
        }
    }
}
