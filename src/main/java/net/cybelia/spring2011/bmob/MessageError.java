/*
 * Server-side error report for one text. It copies the faulty text's objectId, content, image
 * link, author and category id, and adds an error description and a handling status. Records can
 * be filled through the setters after the empty constructor, or all at once through the full
 * constructor.
 */
package net.cybelia.spring2011.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 短信错误报告表
 */
public class MessageError extends BmobObject {
	/**
	 * 出错短信在服务器上的objectId
	 */
	private String messageId;
	/**
	 * 原短信内容
	 */
	private String message;
	/**
	 * 原图片url
	 */
	private String image;
	/**
	 * 原作者
	 */
	private String author;
	/**
	 * 分类ID
	 */
	private int columnId;
	/**
	 * 错误原因
	 */
	private String error;
	/**
	 * 处理状态，0为未处理
	 */
	private int status;

	public MessageError() {
	}

	/**
	 * Argument order is messageId, message, image, author, columnId, error, status; five of these
	 * are Strings, so swapping two of them still compiles and stores data in the wrong columns.
	 */
	public MessageError(String messageId, String message, String image, String author, int columnId, String error, int status) {
		this.messageId = messageId;
		this.message = message;
		this.image = image;
		this.author = author;
		this.columnId = columnId;
		this.error = error;
		this.status = status;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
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

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getColumnId() {
		return columnId;
	}

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
