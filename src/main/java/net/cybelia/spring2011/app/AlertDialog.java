/*
 * Wraps the platform alert dialog in a light dialog-alert theme and adds a fluent Builder. The
 * Builder gathers a title, a message, a custom view or an item list, up to three buttons and a
 * cancelable flag, and applies them all at once in create(). An item list takes priority over a
 * custom view: once items are set, the view is ignored. Rows are plain or single-choice depending
 * on select mode, and tapping a row reports its position and then closes the dialog.
 */
package net.cybelia.spring2011.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 对话框
 * 
 * 按钮1、2、3对应{@link DialogInterface#BUTTON_POSITIVE}、{@link DialogInterface#BUTTON_NEGATIVE}、
 * {@link DialogInterface#BUTTON_NEUTRAL}；选项列表点击后回调并关闭对话框。
 */
public class AlertDialog extends android.app.AlertDialog {

	/**
	 * Protected, so code outside this package and its subclasses gets instances through Builder.
	 */
	protected AlertDialog(Context context) {
		// a light alert frame, so that the dark texts of the dialog layouts and list rows read well
		super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
	}

	/**
	 * Setters only store values and nothing reaches a dialog until create(), so they may be called
	 * in any order; calling the same setter again replaces the earlier value.
	 */
	public static class Builder {
		private Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mView;
		private CharSequence[] mItems;
		private DialogInterface.OnClickListener mItemsListener;
		// 单选模式，显示选中项
		private boolean mSelectMode = false;
		/**
		 * -1 means no row is preselected; the index is only used in select mode and only when it
		 * lies inside the item array.
		 */
		private int mSelectIndex = -1;
		private CharSequence mButton1Text, mButton2Text, mButton3Text;
		private DialogInterface.OnClickListener mButton1Listener, mButton2Listener, mButton3Listener;
		private boolean mCancelable = true;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setDialogTitle(int titleId) {
			// Resource-id variants resolve the text at once through mContext, so the Context
			// passed to the Builder must be able to load resources.
			return setDialogTitle(mContext.getText(titleId));
		}

		public Builder setDialogTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setDialogMessage(int messageId) {
			return setDialogMessage(mContext.getText(messageId));
		}

		public Builder setDialogMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setDialogView(View view) {
			mView = view;
			return this;
		}

		public Builder setDialogItems(int itemsId, DialogInterface.OnClickListener listener) {
			// The array resource is read as a CharSequence array at call time, so styled text in
			// the items is kept.
			return setDialogItems(mContext.getResources().getTextArray(itemsId), listener);
		}

		public Builder setDialogItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			mItems = items;
			mItemsListener = listener;
			return this;
		}

		public Builder selectMode(boolean selectMode) {
			mSelectMode = selectMode;
			return this;
		}

		public Builder setSelectIndex(int selectIndex) {
			mSelectIndex = selectIndex;
			return this;
		}

		public Builder setButton1(int textId, DialogInterface.OnClickListener listener) {
			return setButton1(mContext.getText(textId), listener);
		}

		public Builder setButton1(CharSequence text, DialogInterface.OnClickListener listener) {
			mButton1Text = text;
			mButton1Listener = listener;
			return this;
		}

		public Builder setButton2(int textId, DialogInterface.OnClickListener listener) {
			return setButton2(mContext.getText(textId), listener);
		}

		public Builder setButton2(CharSequence text, DialogInterface.OnClickListener listener) {
			mButton2Text = text;
			mButton2Listener = listener;
			return this;
		}

		public Builder setButton3(int textId, DialogInterface.OnClickListener listener) {
			return setButton3(mContext.getText(textId), listener);
		}

		public Builder setButton3(CharSequence text, DialogInterface.OnClickListener listener) {
			mButton3Text = text;
			mButton3Listener = listener;
			return this;
		}

		public Builder setDialogCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public AlertDialog create() {
			final AlertDialog dialog = new AlertDialog(mContext);
			// Values left null are skipped, so an unset title or message adds nothing to the
			// dialog.
			if (mTitle != null) {
				dialog.setTitle(mTitle);
			}
			if (mMessage != null) {
				dialog.setMessage(mMessage);
			}
			if (mItems != null) {
				// 选项列表
				ListView listView = new ListView(dialog.getContext());
				int layout = mSelectMode ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
				listView.setAdapter(new ArrayAdapter<CharSequence>(dialog.getContext(), layout, mItems));
				if (mSelectMode) {
					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					// An index outside the list, for example 5 with 3 items, leaves every row
					// unchecked instead of throwing; setSelection then scrolls the checked row
					// into view.
					if (mSelectIndex >= 0 && mSelectIndex < mItems.length) {
						listView.setItemChecked(mSelectIndex, true);
						listView.setSelection(mSelectIndex);
					}
				}
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// A null items listener is allowed; the tap still closes the dialog.
						if (mItemsListener != null) {
							mItemsListener.onClick(dialog, position);
						}
						// Dismissal comes after the callback, so the listener runs while the
						// dialog is still showing.
						dialog.dismiss();
					}
				});
				dialog.setView(listView);
			} else if (mView != null) {
				dialog.setView(mView);
			}
			// A button is added only when its text is set; its listener may be null.
			if (mButton1Text != null) {
				dialog.setButton(BUTTON_POSITIVE, mButton1Text, mButton1Listener);
			}
			if (mButton2Text != null) {
				dialog.setButton(BUTTON_NEGATIVE, mButton2Text, mButton2Listener);
			}
			if (mButton3Text != null) {
				dialog.setButton(BUTTON_NEUTRAL, mButton3Text, mButton3Listener);
			}
			// Defaults to true, so back and outside taps close the dialog unless
			// setDialogCancelable(false) was called.
			dialog.setCancelable(mCancelable);
			return dialog;
		}

		public AlertDialog show() {
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
