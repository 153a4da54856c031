/*
 * Spinner adapter that shows string labels while keeping a parallel int value for each position,
 * read through getValue.
 */
package net.cybelia.spring2011.app;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 显示文字标签，每项对应一个整数值的适配器
 */
public class IntArrayAdapter extends ArrayAdapter<String> {
	private int[] mValues;

	public IntArrayAdapter(Context context, String[] labels, int[] values) {
		super(context, android.R.layout.simple_spinner_item, labels);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mValues = values;
	}

	/**
	 * 获取位置对应的值
	 */
	public int getValue(int position) {
		// labels and values are parallel arrays; a position past the end of values throws
		// ArrayIndexOutOfBoundsException.
		return mValues[position];
	}
}
