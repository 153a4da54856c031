/*
 * One entry of a share list: an id for the share method, a display name, and an icon given as a
 * drawable name that is resolved to a resource id when needed.
 */
package net.cybelia.spring2011.data;

import android.content.Context;

/**
 * 分享列表项
 */
public class ShareItem {
	/**
	 * 分享方式ID
	 */
	private int id;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 图标drawable名称
	 */
	private String icon;

	public ShareItem(int id, String name, String icon) {
		this.id = id;
		this.name = name;
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * 图标资源ID，找不到时为0
	 */
	public int getIcon(Context context) {
		// Looks the drawable name up in this package on every call, which is slower than a direct
		// resource reference.
		return context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
	}
}
