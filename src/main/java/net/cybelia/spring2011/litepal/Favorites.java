/*
 * Local database row, mapped by LitePal, for a favourite text. It stores the content, category id,
 * author, the server objectId, an image link and the time it was added in milliseconds. The empty
 * constructor is there for LitePal to rebuild rows from queries; the full constructor stamps the
 * creation time.
 */
package net.cybelia.spring2011.litepal;

import org.litepal.crud.DataSupport;

/**
 * 收藏的短信
 */
public class Favorites extends DataSupport {
	/**
	 * 短信内容
	 */
	private String message;
	/**
	 * 分类ID
	 */
	private int columnId;
	/**
	 * 作者
	 */
	private String author;
	/**
	 * 在服务器数据库的objectId
	 */
	private String objectId;
	/**
	 * 图片url
	 */
	private String imageUrl;
	/**
	 * 添加时间（毫秒）
	 */
	private long createdAt;

	public Favorites() {
	}

	/**
	 * Order is message, columnId, author, objectId, imageUrl; the last three are Strings, so
	 * swapped arguments compile silently.
	 */
	public Favorites(String message, int columnId, String author, String objectId, String imageUrl) {
		this.message = message;
		this.columnId = columnId;
		this.author = author;
		this.objectId = objectId;
		this.imageUrl = imageUrl;
		// Stamped when the object is built, not when it is saved; setCreatedAt can replace it, for
		// example when a row is restored.
		this.createdAt = System.currentTimeMillis();
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getColumnId() {
		return columnId;
	}

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}
}
