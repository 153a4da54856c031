/*
 * Server-side record of a text recommended by a user: content, category id, image link and author.
 * It can be built empty and filled through setters, or filled at once by the full constructor.
 */
package net.cybelia.spring2011.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 用户推荐的短信表
 */
public class MessageRecommend extends BmobObject {
	/**
	 * 短信内容
	 */
	private String message;
	/**
	 * 分类ID
	 */
	private int columnId;
	/**
	 * 图片url
	 */
	private String image;
	/**
	 * 作者
	 */
	private String author;

	public MessageRecommend() {
	}

	/**
	 * Order is message, columnId, image, author, which differs from LocalRecommend, where author
	 * comes before imageUrl; both are Strings, so a mix-up compiles silently.
	 */
	public MessageRecommend(String message, int columnId, String image, String author) {
		this.message = message;
		this.columnId = columnId;
		this.image = image;
		this.author = author;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
}
