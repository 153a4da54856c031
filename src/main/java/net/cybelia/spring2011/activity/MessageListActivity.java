/*
 * Shows a paged list of short messages and jokes, with the data source chosen by the intent
 * action. loadData sends each action to one loader: a local-then-Bmob column reader, the Favorites
 * and LocalRecommend tables, a JuheUtils joke query, or a Bmob text search. Every loader passes a
 * List<MessageWrap> to displayMessageList, which either translates it in the background or goes
 * straight to initData; initData appends the list to the adapter and decides whether another page
 * exists. mPage, mAlsoHasData and mLoading are shared by the scroll listener, refresh and the
 * loaders: mLoading is set before each load and cleared only at the end of initData.
 */
package net.cybelia.spring2011.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.app.AlertDialog;
import net.cybelia.spring2011.bmob.Message;
import net.cybelia.spring2011.data.JokeList;
import net.cybelia.spring2011.data.MessageWrap;
import net.cybelia.spring2011.data.ShareData;
import net.cybelia.spring2011.fragment.ShareFragment;
import net.cybelia.spring2011.litepal.Favorites;
import net.cybelia.spring2011.litepal.LocalMessage;
import net.cybelia.spring2011.litepal.LocalRecommend;
import net.cybelia.spring2011.util.AbstractAsyncTask;
import net.cybelia.spring2011.util.ClipboardUtils;
import net.cybelia.spring2011.util.GlideDisplayUtils;
import net.cybelia.spring2011.util.JuheUtils;
import net.cybelia.spring2011.util.NormalUtils;

import org.litepal.crud.DataSupport;

/**
 * 短消息列表页
 */
public class MessageListActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	/**
	 * Holds the column title, except under ACTION_SEARCH, where openSearch stores the search text
	 * here and it becomes both the query keyword and the word highlighted in each row.
	 */
	public static final String EXTRA_COLUMN_ID = "extra_column_id";
	public static final String EXTRA_COLUMN_NAME = "extra_column_name";

	/**
	 * These six actions choose the loader in loadData, the title and right button in onCreate, the
	 * option menu, and what the right button and delete option act on. Under any other action
	 * loadData starts nothing.
	 */
	public static final String ACTION_MESSAGES = "net.cybelia.spring2011.ACTION_MESSAGES";
	public static final String ACTION_FAVORITES = "net.cybelia.spring2011.ACTION_FAVORITES";
	public static final String ACTION_RECOMMEND = "net.cybelia.spring2011.ACTION_RECOMMEND";
	public static final String ACTION_SEARCH = "net.cybelia.spring2011.ACTION_SEARCH";
	public static final String ACTION_JOKE_CONTENT = "net.cybelia.spring2011.ACTION_JOKE_CONTENT";
	public static final String ACTION_JOKE_IMAGE = "net.cybelia.spring2011.ACTION_JOKE_IMAGE";

	private ListView mListMessage;
	private View mFooter;
	/**
	 * Under ACTION_MESSAGES the right button opens RecommendActivity; under favorites or recommend
	 * it deletes every row, and initData shows it only while the list has items.
	 */
	private ImageButton mBtnBack, mBtnRight;
	private TextView mTextTitle, mTextEmpty;
	private MessageAdapter mAdapter;

	private String mColumnName;
	private int mColumnId;

	/**
	 * Zero-based page index; a page is 20 items, so loaders skip 20 * mPage rows (page 2 skips
	 * 40).
	 */
	private int mPage = 0;
	/**
	 * Becomes false once a page brings fewer than 20 items or none, which stops scroll paging and
	 * hides the footer.
	 */
	private boolean mAlsoHasData = true;
	/**
	 * Prevents overlapping loads: loadData sets it before starting and only initData clears it.
	 */
	private boolean mLoading = false;

	private View mProgress;

	private String mAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);

		mTextTitle = findViewById(R.id.textTitle);
		mTextEmpty = findViewById(R.id.textEmpty);
		mBtnBack = findViewById(R.id.btnBack);
		mListMessage = findViewById(R.id.listMessage);
		// 1.设置一个FooterView。
		mProgress = mLayoutInflater.inflate(R.layout.footer_progress_color,
				mListMessage, false);
		// Only this inner view is shown or hidden. mProgress stays in the list, so the list count
		// always includes one footer row.
		mFooter = mProgress.findViewById(R.id.footer);

		mBtnRight = findViewById(R.id.btnRight);

		// 2.设置一个Adapter。
		mAdapter = new MessageAdapter();
		mListMessage.addFooterView(mProgress);
		mListMessage.setAdapter(mAdapter);

		mListMessage.setOnItemClickListener(this);
		mListMessage.setOnScrollListener(this);

		// 3.设置一个事件侦听器。
		mBtnRight.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			mAction = intent.getAction();
			// Defaults to 0 when absent, as with the favorites, recommend and search openers,
			// which never put a column id.
			mColumnId = intent.getIntExtra(EXTRA_COLUMN_ID, 0);
			mColumnName = intent.getStringExtra(EXTRA_COLUMN_NAME);

			if (ACTION_MESSAGES.equals(mAction)) {
				mTextTitle.setText(mColumnName);
				mBtnRight.setImageResource(R.drawable.ic_actionbar_write);
				mBtnRight.setVisibility(View.VISIBLE);
			} else if (ACTION_FAVORITES.equals(mAction)) {
				mTextTitle.setText(mColumnName);
				// The delete icon is set here but left hidden. initData makes it visible once the
				// list has rows.
				mBtnRight.setImageResource(R.drawable.ic_actionbar_delete);
			} else if (ACTION_SEARCH.equals(mAction)) {
				mTextTitle.setText(getString(R.string.search_result_format,
						mColumnName));
			} else if (ACTION_JOKE_CONTENT.equals(mAction)) {
				mTextTitle.setText(mColumnName);
			} else if (ACTION_JOKE_IMAGE.equals(mAction)) {
				mTextTitle.setText(mColumnName);
			} else if (ACTION_RECOMMEND.equals(mAction)) {
				mTextTitle.setText(mColumnName);
				mBtnRight.setImageResource(R.drawable.ic_actionbar_delete);
			}

			// The first page loads before the receiver is registered. The receiver retries a
			// network list that is still empty when connectivity changes.
			loadData();

			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * On a connectivity broadcast, reloads from page 0, but only for the network-backed message
	 * and joke actions, only while the adapter is empty, and only if no load is running. Search is
	 * not retried.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if ((ACTION_MESSAGES.equals(mAction)
						|| ACTION_JOKE_CONTENT.equals(mAction) || ACTION_JOKE_IMAGE
							.equals(mAction))
						&& (mAdapter == null || mAdapter.getCount() == 0)) {
					if (!mLoading) {
						refresh();
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * Resets paging to the first page, empties the adapter, and loads again.
	 */
	public void refresh() {
		mPage = 0;
		mAlsoHasData = true;
		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
		}
		loadData();
	}

	/**
	 * Each branch raises mLoading before its loader starts. The flag drops in initData once the
	 * result is shown, even when the result is null or empty.
	 */
	private void loadData() {
		if (ACTION_MESSAGES.equals(mAction)) {
			mLoading = true;
			loadMessages();
		} else if (ACTION_FAVORITES.equals(mAction)) {
			mLoading = true;
			loadDataFromFavorites();
		} else if (ACTION_RECOMMEND.equals(mAction)) {
			mLoading = true;
			loadDataFromRecommend();
		} else if (ACTION_JOKE_CONTENT.equals(mAction)
				|| ACTION_JOKE_IMAGE.equals(mAction)) {
			mLoading = true;
			loadDataFromJoke();
		} else if (ACTION_SEARCH.equals(mAction)) {
			mLoading = true;
			searchMessageFromBmob();
		}
	}

	/**
	 * 从本地数据库或从Bmob中加载网络数据。
	 */
	private void loadMessages() {
		new LoadMessageTask().execute();
	}

	/**
	 * 加载网络数据。
	 */
	private void loadDataFromBmob(final int page) {
		BmobQuery<Message> query = new BmobQuery<Message>();
		query.addWhereEqualTo("columnId", mColumnId);
		query.order("-updatedAt");
		query.setLimit(20);
		query.setSkip(20 * page);
		query.findObjects(new FindListener<Message>() {

			@Override
			public void done(List<Message> list, BmobException e) {
				List<MessageWrap> data = null;
				// On an error, data stays null; on success with no rows, it is an empty list.
				// initData treats both as the end of paging. The raw rows are also saved locally
				// so that LoadMessageTask can serve this page later.
				if (e == null) {
					data = new ArrayList<MessageWrap>();
					if (!NormalUtils.isEmpty(list)) {
						for (Message msg : list) {
							if (msg != null) {
								data.add(new MessageWrap(msg));
							}
						}
					}
				}

				// 插入到本地数据库中。
				insertData(list);

				displayMessageList(true, data);
			}
		});
	}

	/**
	 * Converts each non-null Message to a LocalMessage and saves them in one saveAll call. A null
	 * or empty list saves nothing.
	 */
	private void insertData(List<Message> list) {
		if (!NormalUtils.isEmpty(list)) {
			List<LocalMessage> msgs = new ArrayList<LocalMessage>();
			for (Message msg : list) {
				if (msg != null) {
					msgs.add(new LocalMessage(msg));
				}
			}

			DataSupport.saveAll(msgs);
		}
	}

	/**
	 * Reads the current page from the local LocalMessage table first and falls back to Bmob only
	 * when that page is empty.
	 */
	private class LoadMessageTask extends
			AbstractAsyncTask<Void, List<MessageWrap>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// 隐藏空文本提示。
			mTextEmpty.setVisibility(View.GONE);
			mFooter.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<MessageWrap> doInBackground(Void... params) {
			List<MessageWrap> msgs = null;

			// For example, mPage 1 selects rows 20 to 39 of this column, newest update first. The
			// column id is bound as a string argument.
			int skip = mPage * 20;
			List<LocalMessage> list = DataSupport.order("updatedAt desc")
					.limit(20).offset(skip).where("columnId = ?", mColumnId + "")
					.find(LocalMessage.class);

			if (!NormalUtils.isEmpty(list)) {
				msgs = new ArrayList<MessageWrap>();
				for (LocalMessage msg : list) {
					if (msg != null) {
						msgs.add(new MessageWrap(msg));
					}
				}
			}

			return msgs;
		}

		@Override
		protected void onPostExecute(List<MessageWrap> result) {
			super.onPostExecute(result);

			// A non-empty local page is shown, with translation, even if it has fewer than 20
			// rows; in that case initData ends paging without asking Bmob for more. An empty or
			// null page triggers a remote fetch of the same page number.
			if (!NormalUtils.isEmpty(result)) {
				displayMessageList(true, result);
			} else {
				loadDataFromBmob(mPage);
			}
		}

	}

	/**
	 * 从本地数据库中加载收藏数据。
	 */
	private void loadDataFromFavorites() {
		new LoadFavoritesTask().execute();
	}

	/**
	 * 从本地数据库中加载推荐数据。
	 */
	private void loadDataFromRecommend() {
		new LoadRecommendTask().execute();
	}

	private class LoadRecommendTask extends
			AbstractAsyncTask<Void, List<MessageWrap>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// 隐藏空文本提示。
			mTextEmpty.setVisibility(View.GONE);
			mFooter.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<MessageWrap> doInBackground(Void... params) {
			List<MessageWrap> data = null;

			// Recommendations are read newest-created first and shown without translation. A page
			// with no rows becomes an empty list, which ends paging.
			int skip = mPage * 20;
			List<LocalRecommend> list = DataSupport.order("createdAt desc")
					.limit(20).offset(skip).find(LocalRecommend.class);
			if (list != null) {
				data = new ArrayList<MessageWrap>();
				for (LocalRecommend r : list) {
					if (r != null) {
						data.add(new MessageWrap(r));
					}
				}
			}

			return data;
		}

		@Override
		protected void onPostExecute(List<MessageWrap> result) {
			super.onPostExecute(result);

			displayMessageList(false, result);
		}

	}

	/**
	 * 从本地数据库中加载收藏数据。
	 */
	private class LoadFavoritesTask extends
			AbstractAsyncTask<Void, List<MessageWrap>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// 隐藏空文本提示。
			mTextEmpty.setVisibility(View.GONE);
			mFooter.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<MessageWrap> doInBackground(Void... params) {
			List<MessageWrap> data = null;

			// Favorites are paged the same way, 20 rows newest-created first, and shown
			// untranslated because they are stored locally.
			int skip = mPage * 20;
			List<Favorites> list = DataSupport.order("createdAt desc")
					.limit(20).offset(skip).find(Favorites.class);
			if (list != null) {
				data = new ArrayList<MessageWrap>();
				for (Favorites f : list) {
					if (f != null) {
						data.add(new MessageWrap(f));
					}
				}
			}

			return data;
		}

		@Override
		protected void onPostExecute(List<MessageWrap> result) {
			super.onPostExecute(result);

			displayMessageList(false, result);
		}

	}

	/**
	 * 加载笑话数据。
	 */
	private void loadDataFromJoke() {
		new LoadJokeTask().execute();
	}

	/**
	 * 从聚合数据网站上面加载笑话数据。
	 */
	private class LoadJokeTask extends
			AbstractAsyncTask<Void, List<MessageWrap>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// 隐藏空文本提示。
			mTextEmpty.setVisibility(View.GONE);
			mFooter.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<MessageWrap> doInBackground(Void... params) {
			// Content or image jokes for page mPage come from JuheUtils according to the action. A
			// null JokeList is passed on as null, which initData treats as the last page.
			JokeList data = null;
			if (ACTION_JOKE_CONTENT.equals(mAction)) {
				data = JuheUtils.queryContentJokes(mPage);
			} else if (ACTION_JOKE_IMAGE.equals(mAction)) {
				data = JuheUtils.queryImageJokes(mPage);
			}
			List<MessageWrap> list = null;
			if (data != null) {
				list = data.getMessages();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<MessageWrap> result) {
			super.onPostExecute(result);
			displayMessageList(true, result);
		}

	}

	/**
	 * Runs the Bmob query directly rather than through an AbstractAsyncTask, so it shows the
	 * footer itself. Results are neither saved locally nor retried on connectivity changes.
	 */
	private void searchMessageFromBmob() {
		// 隐藏空文本提示。
		mTextEmpty.setVisibility(View.GONE);
		mFooter.setVisibility(View.VISIBLE);

		BmobQuery<Message> query = new BmobQuery<Message>();
		// With an empty keyword no filter is added, and the search pages through all messages.
		if (!TextUtils.isEmpty(mColumnName)) {
			query.addWhereContains("message", mColumnName);
		}
		query.order("-updatedAt");
		query.setLimit(20);
		query.setSkip(20 * mPage);
		query.findObjects(new FindListener<Message>() {

			@Override
			public void done(List<Message> list, BmobException e) {
				List<MessageWrap> data = null;
				if (e == null) {
					data = new ArrayList<MessageWrap>();
					if (!NormalUtils.isEmpty(list)) {
						for (Message msg : list) {
							if (msg != null) {
								data.add(new MessageWrap(msg));
							}
						}
					}
				}
				displayMessageList(true, data);
			}
		});
	}

	/**
	 * 显示消息列表，判断是否需要翻译，如果需要，调用TranslateDataTask异步翻译。
	 * 
	 * @param translate
	 *            对加载到的数据是否需要翻译。
	 * @param result
	 *            加载到的数据。
	 */
	private void displayMessageList(boolean translate, List<MessageWrap> result) {
		// 对拉到的数据进行翻译。
		if (translate) {
			// Both paths end in initData on the main thread. Only the translating path goes
			// through an extra background step first.
			new TranslateDataTask(result).execute();
		} else {
			initData(result);
		}
	}

	/**
	 * Translates each wrap in place in the background, then hands the same list to initData. A
	 * null or empty list skips translation but still reaches initData, so mLoading is cleared.
	 */
	private class TranslateDataTask extends AbstractAsyncTask<Void, Void> {
		private List<MessageWrap> result;

		public TranslateDataTask(List<MessageWrap> result) {
			this.result = result;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!NormalUtils.isEmpty(result)) {
				for (MessageWrap msg : result) {
					if (msg != null) {
						msg.translate(getBaseContext());
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			initData(result);
		}

	}

	/**
	 * Appends a page to the adapter, updates the paging flag and footer, then sets the empty hint
	 * and, for favorites or recommend, the delete button by the total item count.
	 */
	private void initData(List<MessageWrap> result) {
		if (!NormalUtils.isEmpty(result)) {
			mAdapter.addAll(result);
			mAdapter.notifyDataSetChanged();

			// A full page of 20 keeps paging open, while 13 marks the last page. A final page of
			// exactly 20 therefore costs one more request, which comes back empty and then closes
			// paging.
			if (result.size() < 20) {
				mAlsoHasData = false;
			} else {
				mAlsoHasData = true;
			}
		} else {
			mAlsoHasData = false;
		}
		if (!mAlsoHasData && mListMessage != null) {
			mFooter.setVisibility(View.GONE);
		}
		// The empty hint depends on the whole adapter, not this page, so a trailing empty page
		// does not cover rows that are already shown.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			mTextEmpty.setVisibility(View.VISIBLE);
			if (ACTION_FAVORITES.equals(mAction)
					|| ACTION_RECOMMEND.equals(mAction)) {
				mBtnRight.setVisibility(View.GONE);
			}
		} else {
			mTextEmpty.setVisibility(View.GONE);
			if (ACTION_FAVORITES.equals(mAction)
					|| ACTION_RECOMMEND.equals(mAction)) {
				mBtnRight.setVisibility(View.VISIBLE);
			}
		}
		mLoading = false;
	}

	/**
	 * Holds every loaded page in order; list positions map directly to indices in mAllData. The
	 * footer row is not counted here.
	 */
	private class MessageAdapter extends BaseAdapter {
		public ArrayList<MessageWrap> mAllData = new ArrayList<MessageWrap>();

		public MessageAdapter() {
		}

		public void add(MessageWrap msg) {
			if (mAllData == null) {
				mAllData = new ArrayList<MessageWrap>();
			}

			if (msg != null) {
				mAllData.add(msg);
			}
		}

		public void addAll(List<MessageWrap> msgs) {
			if (mAllData == null) {
				mAllData = new ArrayList<MessageWrap>();
			}

			if (msgs != null) {
				mAllData.addAll(msgs);
			}
		}

		public boolean remove(MessageWrap msg) {
			if (mAllData != null && msg != null) {
				return mAllData.remove(msg);
			}
			return false;
		}

		public void clear() {
			if (mAllData != null) {
				mAllData.clear();
			}
		}

		@Override
		public int getCount() {
			if (mAllData != null) {
				return mAllData.size();
			}

			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (mAllData != null && position >= 0
					&& position < mAllData.size()) {
				return mAllData.get(position);
			}
			return null;
		}

		/**
		 * Returns null for any out-of-range position, including the footer's position, which
		 * equals getCount. onItemClick relies on this.
		 */
		public MessageWrap get(int position) {
			if (mAllData != null && position >= 0
					&& position < mAllData.size()) {
				return mAllData.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder in the view tag. The button listeners are
		 * attached again on every bind, so each captures this row's data.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final MessageWrap data = get(position);

			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.message_item,
						parent, false);
				holder = new ViewHolder();

				holder.textMessage = convertView
						.findViewById(R.id.textMessage);
				holder.imageJoke = convertView
						.findViewById(R.id.imageJoke);
				holder.btnCard = convertView.findViewById(R.id.btnCard);
				holder.btnSendSMS = convertView.findViewById(R.id.btnSendSMS);
				holder.btnSendWX = convertView.findViewById(R.id.btnSendWX);
				holder.btnMore = convertView.findViewById(R.id.btnMore);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (data != null) {
				final String finalMessage = data.getMessage();
				String imageUrl = data.getImageUrl();

				holder.textMessage.setText(finalMessage);
				if (!TextUtils.isEmpty(imageUrl)) {
					// The extension check ignores case, so "A.GIF" is also shown as an animation.
					if (imageUrl.toLowerCase(Locale.CHINESE).endsWith(".gif")) {
						GlideDisplayUtils.displayAsGif(getBaseContext(),
								holder.imageJoke, imageUrl);
					} else {
						GlideDisplayUtils.display(getBaseContext(),
								holder.imageJoke, imageUrl);
					}
					holder.imageJoke.setVisibility(View.VISIBLE);
				} else {
					holder.imageJoke.setVisibility(View.GONE);
				}

				// Colors every non-overlapping match red. Each search restarts just past the
				// previous match: keyword "ab" in "abxab" gives spans [0,2) and [3,5). Requiring a
				// non-empty keyword keeps start advancing, so the loop ends.
				if (ACTION_SEARCH.equals(mAction)
						&& !TextUtils.isEmpty(mColumnName)
						&& !TextUtils.isEmpty(finalMessage)) {
					SpannableStringBuilder style = new SpannableStringBuilder(
							finalMessage);
					int start = 0;
					while (finalMessage.indexOf(mColumnName, start) != -1) {
						int index = finalMessage.indexOf(mColumnName, start);
						start = mColumnName.length() + index;
						style.setSpan(new ForegroundColorSpan(Color.RED),
								index, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					holder.textMessage.setText(style);
				}

				holder.btnSendSMS.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sendSMS(finalMessage);
					}
				});
				holder.btnSendWX.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sendWeixin(finalMessage);
					}
				});
				holder.btnCard.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CardActivity.open(MessageListActivity.this, data);
					}
				});
				holder.btnMore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showOptions(data);
					}
				});
			}

			return convertView;
		}

		private class ViewHolder {
			private TextView textMessage;
			private ImageView imageJoke;
			private View btnCard, btnSendSMS, btnSendWX, btnMore;
		}
	}

	/**
	 * Builds the per-row menu. A null message is shared and copied as an empty string.
	 */
	private void showOptions(final MessageWrap data) {
		String msg = data.getMessage();
		final String text = msg == null ? "" : msg;

		int arrayRes = R.array.more_options;
		if (ACTION_FAVORITES.equals(mAction)
				|| ACTION_RECOMMEND.equals(mAction)) {
			arrayRes = R.array.more_options2;
		}

		new AlertDialog.Builder(this).setDialogItems(arrayRes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The which values are positions in the chosen array resource, so this
						// branch order must stay aligned with the entries of more_options and
						// more_options2.
						if (which == 0) {
							// 分享到QQ中。
							sendQQ(text);
						} else if (which == 1) {
							// 分享到QZone中。
							sendQZone(text);
						} else if (which == 2) {
							// 分享微博。
							sendWeibo(text);
						} else if (which == 3) {
							// 查看详情。
							MessageDetailsActivity.open(MessageListActivity.this, data, true);
						} else if (which == 4) {
							// 复制到粘贴板中。
							ClipboardUtils.copy(getBaseContext(), text);
							toast(getBaseContext(), R.string.copy_success);
						} else if (which == 5) {
							// 收藏或删除短消息。
							if (ACTION_FAVORITES.equals(mAction)
									|| ACTION_RECOMMEND.equals(mAction)) {
								// The row is removed from the database first. The adapter changes
								// only if the database reported deleted rows and the adapter held
								// this item, and the success toast shows in either case.
								if (delete(data)) {
									if (mAdapter.remove(data)) {
										mAdapter.notifyDataSetChanged();

										if (mAdapter.getCount() == 0) {
											mTextEmpty.setVisibility(View.VISIBLE);
											if (ACTION_FAVORITES.equals(mAction)
													|| ACTION_RECOMMEND
															.equals(mAction)) {
												mBtnRight
														.setVisibility(View.GONE);
											}
										} else {
											mTextEmpty.setVisibility(View.GONE);
											if (ACTION_FAVORITES.equals(mAction)
													|| ACTION_RECOMMEND
															.equals(mAction)) {
												mBtnRight
														.setVisibility(View.VISIBLE);
											}
										}
									}
									toast(getBaseContext(), R.string.delete_success);
								} else {
									toast(getBaseContext(), R.string.delete_failure);
								}
							} else {
								favorite(data);//收藏当前笑话。
							}
						}
					}
				}).show();
	}

	/**
	 * Opens a chooser for an SMS view intent carrying the text as sms_body. If no activity can
	 * handle it, or any other exception occurs, a not-supported toast is shown.
	 */
	private void sendSMS(final String text) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", text);
		intent.setType("vnd.android-dir/mms-sms");
		try {
			startActivity(Intent.createChooser(intent,
					getText(R.string.send_friend)));
		} catch (Exception e) {
			e.printStackTrace();
			toast(getBaseContext(), R.string.not_supported_sms);
		}
	}

	/**
	 * 分享到微信中。
	 * 
	 * @param text
	 *            微信笑话内容。
	 */
	private void sendWeixin(final String text) {
		String title = getString(R.string.share_to);
		// ShareData gets 0 first, the share-to title, the text twice and null last. The QQ, QZone
		// and Weibo senders below build it the same way.
		ShareFragment.shareWeixin(this, new ShareData(0, title, text, text,
				null));
	}

	private void sendQQ(final String text) {
		String shareTitle = getString(R.string.share_to);
		ShareFragment.shareQQ(this, new ShareData(0, shareTitle, text,
				text, null));
	}

	private void sendQZone(final String text) {
		String shareTitle = getString(R.string.share_to);
		ShareFragment.shareQZone(this, new ShareData(0, shareTitle, text,
				text, null));
	}

	private void sendWeibo(final String text) {
		String shareTitle = getString(R.string.share_to);
		ShareFragment.shareWeibo(this, new ShareData(0, shareTitle,
				text, text, null));
	}

	/**
	 * Saves a favorite keyed by the message key, skipping it if a Favorites row with that objectId
	 * already exists. A null message or key shows the failure toast, and a failed save shows no
	 * toast.
	 */
	private void favorite(MessageWrap msg) {
		if (msg != null && msg.getKey() != null) {
			// 是否已经收藏。
			boolean exist = DataSupport.isExist(Favorites.class, "objectId = ?",
					msg.getKey());
			if (!exist) {
				Favorites f = new Favorites(msg.getMessage(),
						msg.getColumnId(), msg.getAuthor(), msg.getKey(),
						msg.getImageUrl());
				if (f.save()) {
					toast(getBaseContext(), R.string.favorite_success);
				}
			} else {
				toast(getBaseContext(), R.string.favorited);
			}
		} else {
			toast(getBaseContext(), R.string.favorite_failure);
		}
	}

	/**
	 * Deletes the rows whose objectId matches the key from the table of the current action.
	 * Returns true only if at least one row went, so any other action, or a null key, returns
	 * false.
	 */
	private boolean delete(MessageWrap msg) {
		boolean deleted = false;
		if (msg != null && msg.getKey() != null) {
			String objectId = msg.getKey();
			int count = 0;
			if (ACTION_FAVORITES.equals(mAction)) {
				count = DataSupport.deleteAll(Favorites.class,
						"objectId = ?", objectId);
			} else if (ACTION_RECOMMEND.equals(mAction)) {
				count = DataSupport.deleteAll(LocalRecommend.class,
						"objectId = ?", objectId);
			}
			if (count > 0) {
				deleted = true;
			}
		}
		return deleted;
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		} else if (v == mBtnRight) {
			if (ACTION_FAVORITES.equals(mAction)
					|| ACTION_RECOMMEND.equals(mAction)) {
				deleteAll();
			} else if (ACTION_MESSAGES.equals(mAction)) {
				RecommendActivity.open(this, mColumnId);
			}
		}
	}

	/**
	 * Asks for confirmation, then clears the whole table for the action. A count of 0, from an
	 * already empty table or a failed delete, leaves the list as it is and shows the failure
	 * toast.
	 */
	private void deleteAll() {
		showDialog(R.string.friend_hint, R.string.delete_all_data,
				R.string.cancel, R.string.ok, null,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int count = 0;
						if (ACTION_FAVORITES.equals(mAction)) {
							count = DataSupport.deleteAll(Favorites.class);
						} else if (ACTION_RECOMMEND.equals(mAction)) {
							count = DataSupport.deleteAll(LocalRecommend.class);
						}

						if (count > 0) {
							mAdapter.clear();
							mAdapter.notifyDataSetChanged();

							// After clear() the count is 0, so this always takes the empty branch:
							// it shows the hint and hides the delete button.
							if (mAdapter.getCount() == 0) {
								mTextEmpty.setVisibility(View.VISIBLE);
								if (ACTION_FAVORITES.equals(mAction)
										|| ACTION_RECOMMEND.equals(mAction)) {
									mBtnRight.setVisibility(View.GONE);
								}
							} else {
								mTextEmpty.setVisibility(View.GONE);
								if (ACTION_FAVORITES.equals(mAction)
										|| ACTION_RECOMMEND.equals(mAction)) {
									mBtnRight.setVisibility(View.VISIBLE);
								}
							}
						} else {
							toast(getBaseContext(), R.string.delete_failure);
						}
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The list count includes the footer view, so the last visible position equals count - 1
		// only when the footer itself is on screen. The page number is advanced before loading, so
		// loadData reads the next page; while a page is still loading, nothing more is asked for.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& mAlsoHasData && !mLoading) {
			// For example, after a first page of 20 rows, mPage becomes 1 and the loader skips 20
			// rows.
			mPage += 1;
			loadData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position counts list rows, so tapping the footer yields null from get and opens
		// nothing.
		if (mAdapter != null) {
			MessageWrap msg = mAdapter.get(position);
			if (msg != null) {
				MessageDetailsActivity.open(this, msg, false);
			}
		}
	}

	/**
	 * Opens a column list; the name becomes the title and the id filters both the local and the
	 * Bmob queries.
	 */
	public static void openMessageList(Context context, String columnName,
			int columnId) {
		Intent intent = new Intent(context, MessageListActivity.class);
		intent.setAction(ACTION_MESSAGES);
		if (columnName != null) {
			intent.putExtra(EXTRA_COLUMN_NAME, columnName);
		}
		intent.putExtra(EXTRA_COLUMN_ID, columnId);
		context.startActivity(intent);
	}

	/**
	 * Favorites take no column id, so mColumnId stays 0 and their rows are not filtered by column.
	 */
	public static void openFavorites(Context context, String columnName) {
		Intent intent = new Intent(context, MessageListActivity.class);
		intent.setAction(ACTION_FAVORITES);
		if (columnName != null) {
			intent.putExtra(EXTRA_COLUMN_NAME, columnName);
		}
		context.startActivity(intent);
	}

	public static void openRecommend(Context context, String columnName) {
		Intent intent = new Intent(context, MessageListActivity.class);
		intent.setAction(ACTION_RECOMMEND);
		if (columnName != null) {
			intent.putExtra(EXTRA_COLUMN_NAME, columnName);
		}
		context.startActivity(intent);
	}

	/**
	 * The search text travels under EXTRA_COLUMN_NAME, where onCreate, the Bmob query and the row
	 * highlighting read it.
	 */
	public static void openSearch(Context context, String input) {
		Intent intent = new Intent(context, MessageListActivity.class);
		intent.setAction(ACTION_SEARCH);
		if (input != null) {
			intent.putExtra(EXTRA_COLUMN_NAME, input);
		}
		context.startActivity(intent);
	}

	/**
	 * Content jokes page through JuheUtils by mPage; the column id is passed along but the joke
	 * loader does not read it.
	 */
	public static void openJokesContent(Context context, String columnName,
			int columnId) {
		Intent intent = new Intent(context, MessageListActivity.class);
		intent.setAction(ACTION_JOKE_CONTENT);
		if (columnName != null) {
			intent.putExtra(EXTRA_COLUMN_NAME, columnName);
		}
		intent.putExtra(EXTRA_COLUMN_ID, columnId);
		context.startActivity(intent);
	}

	/**
	 * Image jokes work the same way, and rows with an image URL show it through Glide, as an
	 * animation when it ends in .gif.
	 */
	public static void openJokesImage(Context context, String columnName,
			int columnId) {
		Intent intent = new Intent(context, MessageListActivity.class);
		intent.setAction(ACTION_JOKE_IMAGE);
		if (columnName != null) {
			intent.putExtra(EXTRA_COLUMN_NAME, columnName);
		}
		intent.putExtra(EXTRA_COLUMN_ID, columnId);
		context.startActivity(intent);
	}

}
