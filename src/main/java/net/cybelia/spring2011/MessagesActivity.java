/*
 * Shows a paged list of text messages in one of three modes picked by the launching intent's
 * action: one column's messages, saved favorites, or keyword search results. onCreate reads the
 * intent, fixes the mode and title, and starts a background load. Each load fetches the page at
 * mPage, translates each message and appends the rows to the adapter. Stopping a scroll on the
 * last row raises mPage and loads again until a load returns nothing. The load task, the scroll
 * handler and onDestroy share mTask and the DBUtils helper's open and close calls.
 */
package net.cybelia.spring2011;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import net.cybelia.spring2011.provider.MessageColumn;
import net.cybelia.spring2011.util.DBUtils;
import net.cybelia.spring2011.util.Translate;
import net.cybelia.spring2011.util.TranslateUtils;

/**
 * Acts as its own listener for the back button, list scrolling and row taps, so all three
 * callbacks share the mode and paging fields below.
 */
public class MessagesActivity extends BaseActivity implements OnClickListener, OnScrollListener, OnItemClickListener {
	
	public static final String ACTION_MESSAGES = "net.cybelia.spring2011.ACTION_MESSAGES";
	public static final String ACTION_FAVORITES = "net.cybelia.spring2011.ACTION_FAVORITES";
	public static final String ACTION_SEARCH = "net.cybelia.spring2011.ACTION_SEARCH";
	
	/**
	 * Set once in onCreate from the intent action; an action matching none of the three leaves
	 * MESSAGE_MODE.
	 */
	private static final int MESSAGE_MODE = 0;
	private static final int FAVORITES_MODE = 1;
	private static final int SEARCH_MODE = 2;
	
	private TextView mTextTitle;
	private TextView mTxtEmpty;
	private ImageButton mBtnBack;
	private ListView mListMessages;
	private View mProgress;
	
	/**
	 * Holds the screen title, and in search mode also the keywords used for the query and for
	 * highlighting.
	 */
	private String mColumnName;
	private String mColumnId;
	/**
	 * Zero-based page index read by the load task; raised by one before each later page is
	 * requested.
	 */
	private int mPage = 0;
	/**
	 * Cleared by the first load that returns no rows; this stops paging and shows the end-of-list
	 * tip on the last row.
	 */
	private boolean mAlsoHasData = true;
	private int mMessageMode = MESSAGE_MODE;
	
	private MessageAdapter mAdapter;
	private LayoutInflater mLayoutInflater;
	private DBUtils mDBUtils;
	
	/**
	 * The running or last load; checked before starting another and in onDestroy.
	 */
	private AsyncTask<String, Void, ArrayList<MessageData>> mTask;
	
	/**
	 * Removes the favorites row whose _ID equals message.mId, the id read from the loaded row.
	 * Reached only from the delete button, which rows show in favorites mode.
	 */
	private void delete(final MessageData message) {
		String where = BaseColumns._ID + " = ?";
		String[] args = new String[]{String.valueOf(message.mId)};
		int c = getContentResolver().delete(MessageColumn.Favorites.CONTENT_URI, where, args);
		if (c > 0) {
			// successfully deleted
			toast(getBaseContext(), R.string.deleted_label);
			// ArrayList.remove(Object) matches by equals, which MessageData does not override, so
			// it removes the same instance bound to the tapped row.
			mAdapter.removeMessage(message);
			mAdapter.notifyDataSetChanged();
			// 设置数据空
			if (mAdapter.getCount() == 0) {
				mTxtEmpty.setVisibility(View.VISIBLE);
			} else {
				mTxtEmpty.setVisibility(View.GONE);
			}
		} else {
			// failed to delete
			toast(getBaseContext(), R.string.deleted_failed_label);
		}
	}
	
	/**
	 * Inserts a new favorites row copying the text, column id and message id. No lookup is made
	 * first, and the success toast shows whatever insert returns.
	 */
	private void favorite(final MessageData message) {
		String content = message.mMessage;
		int columnId = message.mColumnId;
		int messageId = message.mId;
		ContentValues vs = new ContentValues();
		vs.put("message", content);
		vs.put("column_id", columnId);
		vs.put("message_id", messageId);
		// Seconds since the epoch; the favorites query sorts on this value newest first.
		vs.put("add_time", System.currentTimeMillis() / 1000);
		getContentResolver().insert(MessageColumn.Favorites.CONTENT_URI, vs);
		toast(getBaseContext(), R.string.favorite_successfully_label);
	}
	
	/**
	 * A prior unfinished task is cancelled before a new one starts, so two loads never append into
	 * the adapter together. mColumnId is null in favorites and search modes, where the task does
	 * not use it.
	 */
	private void loadData() {
		if (mTask != null && !mTask.isCancelled()) {
			mTask.cancel(true);
		}
		mTask = new LoadDataAsyncTask().execute(mColumnId);
	}
	
	/**
	 * MessageData is Serializable, so the whole row object travels in the intent extra.
	 */
	private void sendCard(final MessageData message) {
		Intent it = new Intent(this, CardActivity.class);
		it.putExtra("message", message);
		try {
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * ACTION_VIEW with the SMS/MMS type opens a messaging app with the body prefilled. If no app
	 * resolves, startActivity throws and a toast is shown instead.
	 */
	private void sendSMS(final String body) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.putExtra("sms_body", body);
		it.setType("vnd.android-dir/mms-sms");
		try {
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
			toast(getBaseContext(), R.string.dont_send_sms_label);
		}
	}
	
	/**
	 * The share is restricted to one package, so if that app is missing startActivity throws and
	 * the catch shows a toast.
	 */
	private void sendWX(final String body) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("image/plain");
		it.setPackage("com.tencent.mm");
		it.putExtra(Intent.EXTRA_TITLE, body);
		it.putExtra(Intent.EXTRA_TEXT, body);
		try {
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
			toast(getBaseContext(), R.string.dont_send_wx_label);
		}
	}
	
	/**
	 * The action chosen here selects the mode in onCreate; the title rides in the columnName
	 * extra.
	 */
	public static void startFavorites(final Context c, final String title) {
		Intent it = new Intent(c, MessagesActivity.class);
		it.setAction(ACTION_FAVORITES);
		if (title != null) {
			it.putExtra("columnName", title);
		}
		c.startActivity(it);
	}
	
	public static void startMessageList(final Context c, final String title, final String columnId) {
		Intent it = new Intent(c, MessagesActivity.class);
		it.setAction(ACTION_MESSAGES);
		if (title != null) {
			it.putExtra("columnName", title);
		}
		if (columnId != null) {
			it.putExtra("columnId", columnId);
		}
		c.startActivity(it);
	}
	
	/**
	 * The keywords go into the same columnName extra, which search mode reads back as both the
	 * query and the highlight text.
	 */
	public static void startSearch(final Context c, final String keywords) {
		Intent it = new Intent(c, MessagesActivity.class);
		it.setAction(ACTION_SEARCH);
		if (keywords != null) {
			it.putExtra("columnName", keywords);
		}
		c.startActivity(it);
	}
	
	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		}
	}

	/**
	 * The adapter and listeners are set before loadData, so onPostExecute always finds mAdapter
	 * and the empty-text view ready.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);
		mLayoutInflater = LayoutInflater.from(this);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mTxtEmpty = (TextView) findViewById(R.id.txt_empty);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mListMessages = (ListView) findViewById(R.id.list_messages);
		mProgress = findViewById(R.id.progress);
		mDBUtils = DBUtils.getInstance(this);
		mBtnBack.setOnClickListener(this);
		mListMessages.setOnScrollListener(this);
		mAdapter = new MessageAdapter();
		mListMessages.setAdapter(mAdapter);
		mListMessages.setOnItemClickListener(this);
		Intent it = getIntent();
		String action = it.getAction();
		if (it != null) {
			mColumnName = it.getStringExtra("columnName");
			mColumnId = it.getStringExtra("columnId");
			if (ACTION_MESSAGES.equals(action)) {
				mMessageMode = MESSAGE_MODE;
				mTextTitle.setText(mColumnName);
			} else if (ACTION_FAVORITES.equals(action)) {
				mMessageMode = FAVORITES_MODE;
				mTextTitle.setText(mColumnName);
			} else if (ACTION_SEARCH.equals(action)) {
				mMessageMode = SEARCH_MODE;
				mTextTitle.setText(getString(R.string.keywords_result, mColumnName));
			}
			// A load starts whatever the action, so an unknown action loads in message mode with
			// whatever extras were passed.
			loadData();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running load is cancelled, so it no longer updates this screen, and it closes the
		// shared helper's database itself when its query ends; otherwise it is closed here.
		if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
			mTask.cancel(true);
		} else {
			mDBUtils.closeDatabase();
		}
	}
	
	/**
	 * Opens the single-message screen for the tapped row; the count check skips positions past the
	 * loaded data.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter != null) {
			if (mAdapter.getCount() > position) {
				MessageData data = mAdapter.getData(position);
				Intent it = new Intent(this, MessageActivity.class);
				it.putExtra("message", data);
				startActivity(it);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// ignore
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			int visiblePosition = view.getLastVisiblePosition();
			// The next page loads only when scrolling stops with the last row visible, the
			// previous load has finished and it returned rows. mAlsoHasData is never set back to
			// true, so once a load comes back empty no further page is requested for this screen.
			if (visiblePosition == view.getCount() - 1 && mAlsoHasData
					&& (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED)) {
				// Example: once page 0 has returned rows, stopping with row count-1 visible sets
				// mPage to 1, and the task fetches and appends the second page.
				mPage++;
				loadData();
			}
			break;
		default:
			break;
		}
	}
	
/*------------------------------------------------------------------------------------------------*/

	public class MessageAdapter extends BaseAdapter {
		
		/**
		 * Rows in load order, so a row's position also tells which page it came from.
		 */
		public ArrayList<MessageData> mAllData;
		
		public MessageAdapter() {
			mAllData = new ArrayList<MessageData>();
		}
		
		public void addMessage(final MessageData data) {
			mAllData.add(data);
		}
		
		public void addMessages(final ArrayList<MessageData> msgs) {
			if (msgs != null) {
				mAllData.addAll(msgs);
			}
		}
		
		public void clear() {
			mAllData.clear();
		}
		
		@Override
		public int getCount() {
			return mAllData != null ? mAllData.size() : 0;
		}
		
		/**
		 * Returns null for a position at or past the end instead of throwing.
		 */
		public MessageData getData(int position) {
			return mAllData != null && mAllData.size() > position ? mAllData.get(position) : null;
		}

		@Override
		public Object getItem(int position) {
			return mAllData != null && mAllData.size() > position ? mAllData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; onItemClick uses the position, not this id.
			return position;
		}

		/**
		 * Recycles convertView through the ViewHolder tag. Favorite and delete visibility is set
		 * only on inflation, which holds because mMessageMode does not change after onCreate. A
		 * position past the end returns convertView as given.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (mAllData != null && mAllData.size() > position) {
				final MessageData data = mAllData.get(position);
				ViewHolder holder = null;
				if (v == null) {
					v = mLayoutInflater.inflate(R.layout.message_item, parent, false);
					holder = new ViewHolder();
					holder.mTextPage = (TextView) v.findViewById(R.id.textPage);
					holder.mTextMessage = (TextView) v.findViewById(R.id.textMessage);
					holder.mTextTip = (TextView) v.findViewById(R.id.textTip);
					holder.mBtnSendSMS = v.findViewById(R.id.btnSendSMS);
					holder.mBtnSendWX = v.findViewById(R.id.btnSendWX);
					holder.mBtnCard = v.findViewById(R.id.btnCard);
					holder.mBtnFavorite = v.findViewById(R.id.btnFavorite);
					holder.mBtnDelete = v.findViewById(R.id.btnDelete);
					holder.mItemDivider = v.findViewById(R.id.itemDivider);
					v.setTag(holder);
					if (mMessageMode == FAVORITES_MODE) {
						holder.mBtnFavorite.setVisibility(View.GONE);
						holder.mBtnDelete.setVisibility(View.VISIBLE);
					} else {
						holder.mBtnFavorite.setVisibility(View.VISIBLE);
						holder.mBtnDelete.setVisibility(View.GONE);
					}
				} else {
					holder = (ViewHolder) v.getTag();
				}
				if (data != null) {
					final String msg = data.mMessage;
					holder.mTextMessage.setText(Html.fromHtml(msg));
					// content is the plain text left after HTML parsing, so the highlight and the
					// send actions work on text without tags.
					final String content = holder.mTextMessage.getText().toString();
					// 设置关键词搜索完的效果
					if (mMessageMode == SEARCH_MODE && !TextUtils.isEmpty(mColumnName)) {
						SpannableStringBuilder ssb = new SpannableStringBuilder(content);
						// indexOf finds only the first, case-sensitive match. Example: content
						// "good night, good luck" with keywords "good" colours characters 0 to 4
						// only.
						int keyBegin = content.indexOf(mColumnName);
						if (keyBegin >= 0) {
							int keyEnd = keyBegin + mColumnName.length();
							ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5b3c")), keyBegin, keyEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						holder.mTextMessage.setText(ssb);
					}
					// 设置分页
					if (position % DBUtils.PAGE_SIZE == 0) {
						String page = String.valueOf(position / DBUtils.PAGE_SIZE + 1);
						holder.mTextPage.setText(getString(R.string.page_label, page));
						holder.mTextPage.setVisibility(View.VISIBLE);
						holder.mItemDivider.setVisibility(View.GONE);
					} else {
						holder.mTextPage.setVisibility(View.GONE);
						holder.mItemDivider.setVisibility(View.VISIBLE);
					}
					// 全部数据
					if (!mAlsoHasData && getCount() - 1 == position) {
						holder.mTextTip.setText(R.string.load_all_data);
						holder.mTextTip.setVisibility(View.VISIBLE);
					} else {
						holder.mTextTip.setVisibility(View.GONE);
					}
					// Listeners are set on every bind because a recycled row view is reused for
					// other positions; each one captures this position's data and content.
					holder.mBtnSendSMS.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendSMS(content);
						}
					});
					holder.mBtnSendWX.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendWX(content);
						}
					});
					holder.mBtnCard.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendCard(data);
						}
					});
					holder.mBtnFavorite.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							favorite(data);
						}
					});
					holder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							delete(data);
						}
					});
				}
			}
			return v;
		}
		
		public void removeMessage(final MessageData message) {
			mAllData.remove(message);
		}
		
	}
	
/*------------------------------------------------------------------------------------------------*/

	public class ViewHolder {
		
		/**
		 * Subviews found once when a row is inflated, then read back from the view tag on later
		 * binds.
		 */
		public TextView mTextPage;
		public TextView mTextMessage;
		public TextView mTextTip;
		public View mBtnSendSMS;
		public View mBtnSendWX;
		public View mBtnCard;
		public View mBtnFavorite;
		public View mItemDivider;
		public View mBtnDelete;
		
	}

/*------------------------------------------------------------------------------------------------*/

	public class LoadDataAsyncTask extends AsyncTask<String, Void, ArrayList<MessageData>> {
		
		/**
		 * Runs off the main thread and reads mMessageMode, mPage and mColumnName straight from the
		 * activity, so it uses their values when it runs. The cursor's id, message and column id
		 * columns are copied into MessageData rows.
		 */
		@Override
		protected ArrayList<MessageData> doInBackground(String... params) {
			ArrayList<MessageData> data = null;
			if (params != null && params.length > 0) {
				String columnId = params[0];
				Cursor cursor = null;
				try {
					if (mMessageMode == MESSAGE_MODE) {
						mDBUtils.openDatabase();
						cursor = mDBUtils.getMessages(columnId, mPage);
					} else if (mMessageMode == FAVORITES_MODE) {
						// Favorites are paged by passing a LIMIT offset, count clause after the
						// sort order; for example mPage 2 gives offset 2*PAGE_SIZE with a fixed
						// count of 20.
						int offset = mPage * DBUtils.PAGE_SIZE;
						String order = "add_time desc LIMIT " + offset + " , 20";
						cursor = getContentResolver().query(MessageColumn.Favorites.CONTENT_URI, null, null, null, order);
					} else if (mMessageMode == SEARCH_MODE) {
						mDBUtils.openDatabase();
						String keywords = mColumnName;
						cursor = mDBUtils.searchMessages(keywords, mPage);
					}
					// An exception before this point returns null, and one inside the loop returns
					// the rows read so far; onPostExecute treats null and empty alike.
					data = new ArrayList<MessageData>();
					if (cursor != null) {
						while (cursor.moveToNext()) {
							MessageData md = new MessageData();
							md.mId = cursor.getInt(cursor.getColumnIndexOrThrow(DBUtils.MessageColumn._ID));
							md.mMessage = cursor.getString(cursor.getColumnIndexOrThrow(DBUtils.MessageColumn.MESSAGE));
							md.mColumnId = cursor.getInt(cursor.getColumnIndexOrThrow(DBUtils.MessageColumn.COLUMN_ID));
							// The text is replaced by its translation here, before any row is
							// shown or sent.
							md.translate(getBaseContext());
							data.add(md);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					// Only the two modes that opened the helper close it; favorites go through the
					// content resolver and never open it.
					if (mMessageMode == MESSAGE_MODE) {
						mDBUtils.closeDatabase();
					} else if (mMessageMode == SEARCH_MODE) {
						mDBUtils.closeDatabase();
					}
				}
			}
			return data;
		}

		/**
		 * Runs on the main thread and is skipped for a cancelled task. addAll copies the
		 * references, so clearing result afterwards leaves the adapter's rows in place.
		 */
		@Override
		protected void onPostExecute(ArrayList<MessageData> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				mAdapter.addMessages(result);
				mAdapter.notifyDataSetChanged();
				result.clear();
			} else {
				// An empty or null page ends paging for this screen and redraws so the last row
				// can show the end tip.
				mAlsoHasData = false;
				mAdapter.notifyDataSetChanged();
			}
			// 设置数据空
			if (mAdapter.getCount() == 0) {
				mTxtEmpty.setVisibility(View.VISIBLE);
			} else {
				mTxtEmpty.setVisibility(View.GONE);
			}
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
		}

		/**
		 * Shows the progress view on the main thread before the query; onPostExecute hides it
		 * again.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
/*------------------------------------------------------------------------------------------------*/

	public static final class MessageData implements Serializable, Translate {

		/**
		 * Needed because rows are passed between screens as Serializable intent extras.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * Row id from the query's _ID column; in favorites mode this is the favorites row id that
		 * delete matches on.
		 */
		public int mId;
		public String mMessage;
		public int mColumnId;
		
		@Override
		public String toString() {
			return "MessageData [mId=" + mId + ", mMessage=" + mMessage + ", mColumnId=" + mColumnId + "]";
		}

		/**
		 * Overwrites mMessage in place, so calling it twice would translate already translated
		 * text; the load task calls it once per row.
		 */
		@Override
		public void translate(final Context c) {
			mMessage = TranslateUtils.translate(c, mMessage);
		}
		
	}

}
