/*
 * Builds, in code, one row of the hot list: an optional top divider, a clickable horizontal row,
 * and an optional bottom divider, stacked in a vertical LinearLayout. The row holds an icon, a
 * title, an optional description and an optional day count. All views are built in the
 * constructor, and getView returns the root for the caller to add to a container. Sizes are
 * written in dp and converted through the display density, which is read first because dp()
 * depends on it.
 */
package net.cybelia.spring2011.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 热门页的一行：图标、标题、描述、剩余天数和上下分隔线
 */
public class HotItemView {
	private static final int DIVIDER_COLOR = 0xFFDDDDDD;

	private View mView;
	private float mDensity;

	/**
	 * @param context           上下文
	 * @param parent            所在的分组
	 * @param icon              图标资源
	 * @param title             标题
	 * @param description       描述
	 * @param remain            距离节日的天数，小于0（如-100000000）表示不显示
	 * @param columnId          分类ID
	 * @param time              节日日期，非节日为null
	 * @param showTopDivider    是否显示上分隔线
	 * @param showBottomDivider 是否显示下分隔线
	 * @param listener          点击监听器
	 */
	public HotItemView(Context context, ViewGroup parent, int icon, String title, String description,
			int remain, int columnId, Calendar time, boolean showTopDivider, boolean showBottomDivider,
			View.OnClickListener listener) {
		// This must be set before the first dp() call below, or every size would come out as 0.
		mDensity = context.getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// The root fills the width and wraps its height. A container may replace these params when
		// it adds the view.
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		if (showTopDivider) {
			root.addView(createDivider(context));
		}

		// 内容行
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dp(12), dp(10), dp(12), dp(10));
		// Only the content row gets the listener, so taps on the dividers do nothing.
		row.setOnClickListener(listener);

		ImageView imageIcon = new ImageView(context);
		imageIcon.setImageResource(icon);
		row.addView(imageIcon, new LinearLayout.LayoutParams(dp(40), dp(40)));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		// Zero width with weight 1 gives the text column all leftover width, which pushes the day
		// count to the right end.
		LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		textsParams.leftMargin = dp(12);
		row.addView(texts, textsParams);

		TextView textTitle = new TextView(context);
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textTitle.setTextColor(Color.BLACK);
		textTitle.setSingleLine(true);
		textTitle.setText(title);
		texts.addView(textTitle);

		// A null or empty description adds no second line, leaving the title alone in the column.
		if (!TextUtils.isEmpty(description)) {
			TextView textDesc = new TextView(context);
			textDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			textDesc.setTextColor(Color.GRAY);
			textDesc.setSingleLine(true);
			textDesc.setEllipsize(TextUtils.TruncateAt.END);
			textDesc.setText(description);
			texts.addView(textDesc);
		}

		// 剩余天数
		if (remain >= 0) {
			TextView textRemain = new TextView(context);
			textRemain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textRemain.setTextColor(Color.RED);
			textRemain.setText(remain == 0 ? "今天" : "还有" + remain + "天");
			LinearLayout.LayoutParams remainParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			remainParams.leftMargin = dp(8);
			row.addView(textRemain, remainParams);
		}

		root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		if (showBottomDivider) {
			root.addView(createDivider(context));
		}
		mView = root;
	}

	private View createDivider(Context context) {
		View divider = new View(context);
		divider.setBackgroundColor(DIVIDER_COLOR);
		// The divider is 1 physical pixel tall, not 1 dp, so it stays a hairline on every density.
		divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return divider;
	}

	private int dp(int value) {
		// The + 0.5f rounds to the nearest pixel. At density 2.75, dp(10) = 27.5 + 0.5 = 28.
		return (int) (value * mDensity + 0.5f);
	}

	public View getView() {
		return mView;
	}
}
