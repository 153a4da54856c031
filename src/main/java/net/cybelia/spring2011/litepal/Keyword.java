/*
 * Local database row, mapped by LitePal, for one search keyword and the time it was last used in
 * milliseconds.
 */
package net.cybelia.spring2011.litepal;

import org.litepal.crud.DataSupport;

/**
 * 搜索历史关键字
 */
public class Keyword extends DataSupport {
	/**
	 * 关键字
	 */
	private String keyword;
	/**
	 * 搜索时间（毫秒）
	 */
	private long updatedAt;

	public Keyword() {
	}

	public Keyword(String keyword) {
		this.keyword = keyword;
		// Set only when the object is built; a keyword used again keeps its old time unless
		// setUpdatedAt is called.
		this.updatedAt = System.currentTimeMillis();
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}
}
