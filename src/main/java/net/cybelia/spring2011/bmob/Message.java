/*
 * Server-side text record with its content, image link, category id and author. It is filled
 * through the no-argument constructor and setters; LocalMessage copies it, including the inherited
 * objectId and updatedAt.
 */
package net.cybelia.spring2011.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 服务器短信表
 */
public class Message extends BmobObject {
	/**
	 * 短信内容
	 */
	private String message;
	/**
	 * 图片url
	 */
	private String image;
	/**
	 * 分类ID
	 */
	private int columnId;
	/**
	 * 作者
	 */
	private String author;

	public Message() {
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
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
}
