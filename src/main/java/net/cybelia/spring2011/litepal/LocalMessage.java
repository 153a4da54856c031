/*
 * Local database row, mapped by LitePal, that caches one server text. The copy constructor takes
 * the content, image link, category id, author, objectId and update time from a Message, so the
 * cache keeps the server's objectId and its update time.
 */
package net.cybelia.spring2011.litepal;

import net.cybelia.spring2011.bmob.Message;

import org.litepal.crud.DataSupport;

/**
 * 服务器短信的本地缓存
 */
public class LocalMessage extends DataSupport {
	/**
	 * 短信内容
	 */
	private String message;
	/**
	 * 图片url
	 */
	private String imageUrl;
	/**
	 * 分类ID
	 */
	private int columnId;
	/**
	 * 在服务器数据库的objectId
	 */
	private String objectId;
	/**
	 * 作者
	 */
	private String author;
	/**
	 * 服务器更新时间，格式yyyy-MM-dd HH:mm:ss，可按字符串排序
	 */
	private String updatedAt;

	public LocalMessage() {
	}

	/**
	 * The server's image field is stored as imageUrl; objectId and updatedAt come from the getters
	 * Message inherits, so the copy keeps the server's identity and its update time as a string.
	 */
	public LocalMessage(Message msg) {
		this.message = msg.getMessage();
		this.imageUrl = msg.getImage();
		this.columnId = msg.getColumnId();
		this.objectId = msg.getObjectId();
		this.author = msg.getAuthor();
		this.updatedAt = msg.getUpdatedAt();
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getColumnId() {
		return columnId;
	}

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
}
