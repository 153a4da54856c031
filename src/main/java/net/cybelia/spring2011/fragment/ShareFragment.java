/*
 * Presents a dialog grid of share targets and sends the ShareData passed in through the arguments
 * to the chosen app. A caller stores the data with setArguments(ShareData) under the "extra_data"
 * key before the dialog is shown. onCreateView reads it back, uses its subject as the title, and
 * starts LoadDataAsyncTask, which fetches the targets from ShareUtils and installs a ShareAdapter.
 * A grid tap maps the item's id to one of four static senders, each building an ACTION_SEND intent
 * aimed at one package. The dialog is dismissed after every tap.
 */
package net.cybelia.spring2011.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.List;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.data.ShareData;
import net.cybelia.spring2011.data.ShareItem;
import net.cybelia.spring2011.util.AbstractAsyncTask;
import net.cybelia.spring2011.util.NormalUtils;
import net.cybelia.spring2011.util.ShareUtils;

public class ShareFragment extends DialogFragment implements AdapterView.OnItemClickListener {
	private LayoutInflater mLayoutInflater;

	private View mProgress;
	private GridView mGridShare;
	private TextView mDialogTitle;

	/**
	 * The activity's base context, captured in onCreateView and used to load share items, resolve
	 * icons and show toasts.
	 */
	private Context mContext;
	private ShareAdapter mAdapter;
	private ShareData mData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the custom dialog theme; setStyle takes effect only if it runs before the dialog
		// is created, hence onCreate.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Custom);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getActivity must be non-null here, which holds while the view is being created.
		this.mContext = getActivity().getBaseContext();

		mLayoutInflater = inflater;

		View view = inflater.inflate(R.layout.fragment_share, container, false);
		mProgress = view.findViewById(R.id.progress);
		mGridShare = view.findViewById(R.id.gridShare);
		mDialogTitle = view.findViewById(R.id.dialogTitle);

		mGridShare.setOnItemClickListener(this);

		Bundle arguments = getArguments();
		if (arguments != null) {
			// Without arguments, or with no parcel under "extra_data", mData stays null and the
			// title keeps its layout text; a tap then only shows the failure toast.
			mData = arguments.getParcelable("extra_data");
			if (mData != null) {
				mDialogTitle.setText(mData.getSubject());
			}
		}

		loadData();

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// getDialog returns null when the fragment is not shown as a dialog, so the sizing is
		// skipped.
		Dialog dialog = getDialog();
		if (dialog != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Width is 90% of the screen width truncated to an int, e.g. 1080 pixels gives 972;
			// the height wraps the grid.
			dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.9F), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Wraps the data in a Bundle under "extra_data", the key onCreateView reads, so it must be
	 * called before the view is created.
	 */
	public void setArguments(ShareData data) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_data", data);
		setArguments(bundle);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	private void loadData() {
		new LoadDataAsyncTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// mAdapter is only set after a non-empty load, which is also the only time the grid has
		// items to tap.
		ShareItem item = mAdapter.get(position);
		// A missing item, missing data or data reporting itself empty all end in the failure toast
		// instead of a share.
		if (item == null || mData == null || mData.isEmpty()) {
			toast(mContext, R.string.share_failure);
		} else {
			share(item, mData);
		}

		// Dismissed on every tap, whether the share ran, failed, or the id matched no sender.
		dismiss();
	}

	// Share ids: 0 WeChat, 1 Weibo, 2 QZone, 3 QQ
	private void share(ShareItem item, ShareData data) {
		int shareId = item.getId();
		FragmentActivity activity = getActivity();

		// An id outside 0 to 3 falls through every branch and shares nothing.
		if (shareId == 0) {
			shareWeixin(activity, data);
		} else if (shareId == 1) {
			shareWeibo(activity, data);
		} else if (shareId == 2) {
			shareQZone(activity, data);
		} else if (shareId == 3) {
			shareQQ(activity, data);
		}
	}

	private class LoadDataAsyncTask extends AbstractAsyncTask<Void, List<ShareItem>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected List<ShareItem> doInBackground(Void... params) {
			// Runs with mContext as captured in onCreateView.
			return ShareUtils.getShares(mContext);
		}

		@Override
		protected void onPostExecute(List<ShareItem> result) {
			super.onPostExecute(result);

			// A null or empty result leaves the grid without an adapter; the progress view is
			// hidden in both cases.
			if (result != null && result.size() > 0) {
				mAdapter = new ShareAdapter(result);
				mGridShare.setAdapter(mAdapter);
			}

			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
		}
	}

	private class ShareAdapter extends BaseAdapter {
		public List<ShareItem> mAllData;

		public ShareAdapter(List<ShareItem> allData) {
			this.mAllData = allData;
		}

		@Override
		public int getCount() {
			return mAllData != null ? mAllData.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Bounds-checked lookup returning null for a position outside the list, shared by getView
		 * and onItemClick.
		 */
		public ShareItem get(int position) {
			if (mAllData != null && position >= 0 && position < mAllData.size()) {
				return mAllData.get(position);
			}

			return null;
		}

		@Override
		public Object getItem(int position) {
			if (mAllData != null && position >= 0 && position < mAllData.size()) {
				return mAllData.get(position);
			}

			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;

			// Same reuse pattern as the keyword list: inflate and cache views only when no
			// recycled row is offered.
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.share_item, parent, false);
				holder = new ViewHolder();

				holder.mImageIcon = view.findViewById(R.id.imageIcon);
				holder.mTextName = view.findViewById(R.id.textName);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			ShareItem item = get(position);

			if (item != null) {
				// getIcon turns the item into a drawable resource id using the context, which
				// setImageResource then loads.
				int iconId = item.getIcon(mContext);
				holder.mImageIcon.setImageResource(iconId);

				String name = item.getName();
				holder.mTextName.setText(name);
			}

			return view;
		}

		private class ViewHolder {
			private ImageView mImageIcon;
			private TextView mTextName;
		}
	}

	/**
	 * Builds an ACTION_SEND intent restricted to one package, so the system offers no chooser and
	 * only that app can receive it.
	 */
	public static void shareWeixin(Context context, ShareData data) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setPackage("com.tencent.mm");

		int type = data.getType();
		String title = data.getTitle();
		String text = data.getText();
		String path = data.getPath();
		String subject = data.getSubject();

		// For TYPE_IMAGE, path must point to an existing readable file, since it is wrapped into the
		// EXTRA_STREAM uri. Any other type sends an intent with no MIME type.
		if (ShareData.TYPE_IMAGE == type) {
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(context, new File(path)));
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		} else if (ShareData.TYPE_TEXT == type) {
			shareIntent.setType("text/*");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			shareIntent.putExtra(Intent.EXTRA_TITLE, title);
		}

		// Only this sender also puts the text under "Kdescription", for image and text shares
		// alike.
		shareIntent.putExtra("Kdescription", text);

		// startActivity throws when no activity in the target package accepts the intent, for
		// instance when the app is absent; that case is reported with a toast instead of crashing.
		try {
			context.startActivity(shareIntent);
		} catch (Exception e) {
			e.printStackTrace();
			toast(context, R.string.not_installed_weixin);
		}
	}

	/**
	 * Same steps as shareWeixin but aimed at the QQ package, without the extra description, and
	 * with its own not-installed message.
	 */
	public static void shareQQ(Context context, ShareData data) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setPackage("com.tencent.mobileqq");

		int type = data.getType();
		String title = data.getTitle();
		String text = data.getText();
		String path = data.getPath();
		String subject = data.getSubject();

		if (ShareData.TYPE_IMAGE == type) {
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(context, new File(path)));
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		} else if (ShareData.TYPE_TEXT == type) {
			shareIntent.setType("text/*");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			shareIntent.putExtra(Intent.EXTRA_TITLE, title);
		}

		try {
			context.startActivity(shareIntent);
		} catch (Exception e) {
			e.printStackTrace();
			toast(context, R.string.not_installed_qq);
		}
	}

	/**
	 * Same steps as shareQQ, aimed at the QZone package with its own not-installed message.
	 */
	public static void shareQZone(Context context, ShareData data) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setPackage("com.qzone");

		int type = data.getType();
		String title = data.getTitle();
		String text = data.getText();
		String path = data.getPath();
		String subject = data.getSubject();

		if (ShareData.TYPE_IMAGE == type) {
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(context, new File(path)));
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		} else if (ShareData.TYPE_TEXT == type) {
			shareIntent.setType("text/*");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			shareIntent.putExtra(Intent.EXTRA_TITLE, title);
		}

		try {
			context.startActivity(shareIntent);
		} catch (Exception e) {
			e.printStackTrace();
			toast(context, R.string.not_installed_qzone);
		}
	}

	/**
	 * Same steps as shareQQ, aimed at the Weibo package with its own not-installed message.
	 */
	public static void shareWeibo(Context context, ShareData data) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setPackage("com.sina.weibo");

		int type = data.getType();
		String title = data.getTitle();
		String text = data.getText();
		String path = data.getPath();
		String subject = data.getSubject();

		if (ShareData.TYPE_IMAGE == type) {
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(context, new File(path)));
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		} else if (ShareData.TYPE_TEXT == type) {
			shareIntent.setType("text/*");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			shareIntent.putExtra(Intent.EXTRA_TITLE, title);
		}

		try {
			context.startActivity(shareIntent);
		} catch (Exception e) {
			e.printStackTrace();
			toast(context, R.string.not_installed_weibo);
		}
	}

	/**
	 * Static so the static senders can use it; a null context means no toast is shown.
	 */
	private static void toast(Context context, int resId) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
		}
	}
}
