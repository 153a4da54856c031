/*
 * Holds one festival's title, date, icon resource, description and category id, all fixed at
 * construction.
 */
package net.cybelia.spring2011.data;

import java.util.Calendar;

/**
 * 节日数据：名称、日期、图标、描述和分类ID
 */
public class FestivalData {
	/**
	 * 节日名称
	 */
	private String title;
	/**
	 * 节日日期，没有日期时为null
	 */
	private Calendar time;
	/**
	 * 图标资源
	 */
	private int icon;
	/**
	 * 描述
	 */
	private String description;
	/**
	 * 分类ID
	 */
	private int columnId;

	public FestivalData(String title, Calendar time, int icon, String description, int columnId) {
		this.title = title;
		this.time = time;
		this.icon = icon;
		this.description = description;
		this.columnId = columnId;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the stored Calendar itself, so a caller that calls add or set on it changes this
	 * festival's date as well.
	 */
	public Calendar getTime() {
		return time;
	}

	public int getIcon() {
		return icon;
	}

	public String getDescription() {
		return description;
	}

	public int getColumnId() {
		return columnId;
	}
}
