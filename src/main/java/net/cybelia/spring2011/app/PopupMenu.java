/*
 * Builds a fixed-width popup list of icon-and-title rows shown below an anchor view. Items live in
 * mItems and are rendered by the inner MenuAdapter, which builds each row in code. The adapter
 * reports each item's own id as the row id, so the id argument of the click listener is the id
 * passed to addItem, not the row position. Adding an item notifies the adapter, so a popup that is
 * already open refreshes.
 */
package net.cybelia.spring2011.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出菜单
 * 
 * 菜单项由图标和标题组成，点击时回调的id为菜单项的id
 */
public class PopupMenu {
	// 菜单宽度(dp)
	private static final int MENU_WIDTH = 180;

	private Context mContext;
	private float mDensity;
	private PopupWindow mPopupWindow;
	private ListView mListMenu;
	private List<PopMenuItem> mItems = new ArrayList<PopMenuItem>();
	private MenuAdapter mAdapter;

	public PopupMenu(Context context) {
		mContext = context;
		mDensity = context.getResources().getDisplayMetrics().density;
		mListMenu = new ListView(context);
		mListMenu.setBackgroundColor(Color.WHITE);
		mAdapter = new MenuAdapter();
		mListMenu.setAdapter(mAdapter);
		// Width is 180 dp in pixels (360 px at density 2.0) and height wraps the rows; the final
		// true makes the popup focusable.
		mPopupWindow = new PopupWindow(mListMenu, dp(MENU_WIDTH), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置背景后点击外部才能关闭
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * 添加菜单项
	 *
	 * @param id    菜单项id
	 * @param icon  图标资源
	 * @param title 标题资源
	 */
	public void addItem(int id, int icon, int title) {
		// The title string is resolved at once; duplicate ids are not checked, so two rows with
		// the same id report the same id on click.
		mItems.add(new PopMenuItem(id, icon, mContext.getString(title)));
		mAdapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// The listener goes straight to the ListView and nothing here closes the popup on click,
		// so the caller must call dismiss().
		mListMenu.setOnItemClickListener(listener);
	}

	public void showAsDropDown(View anchor) {
		mPopupWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	private int dp(int value) {
		// Adds 0.5 before truncating to round to the nearest pixel: 180 dp at density 1.33 gives
		// 239.4 + 0.5 = 239.9, so 239.
		return (int) (value * mDensity + 0.5f);
	}

	private static class PopMenuItem {
		private int id;
		private int icon;
		private String title;

		private PopMenuItem(int id, int icon, String title) {
			this.id = id;
			this.icon = icon;
			this.title = title;
		}
	}

	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// 回调中的id就是菜单项的id
			return mItems.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views always come from this adapter, so the cast holds; child 0 is the icon
			// and child 1 is the title, matching the order they are added below.
			LinearLayout view = (LinearLayout) convertView;
			if (view == null) {
				view = new LinearLayout(mContext);
				view.setOrientation(LinearLayout.HORIZONTAL);
				view.setGravity(Gravity.CENTER_VERTICAL);
				view.setPadding(dp(12), dp(12), dp(12), dp(12));
				ImageView imageIcon = new ImageView(mContext);
				view.addView(imageIcon, new LinearLayout.LayoutParams(dp(24), dp(24)));
				TextView textTitle = new TextView(mContext);
				textTitle.setTextColor(Color.BLACK);
				textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.leftMargin = dp(12);
				view.addView(textTitle, params);
			}
			// Icon and title are set on every call because a recycled row still shows its previous
			// item.
			PopMenuItem item = mItems.get(position);
			((ImageView) view.getChildAt(0)).setImageResource(item.icon);
			((TextView) view.getChildAt(1)).setText(item.title);
			return view;
		}
	}
}
