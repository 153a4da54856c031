/*
 * Carries one display message with its category id, image URL, server-side key and author. It can
 * be built from a Message, LocalRecommend, Favorites or LocalMessage object, or from explicit
 * values. It is Serializable and can translate its message text in place.
 */
package net.cybelia.spring2011.data;

import android.content.Context;

import java.io.Serializable;

import net.cybelia.spring2011.bmob.Message;
import net.cybelia.spring2011.litepal.Favorites;
import net.cybelia.spring2011.litepal.LocalMessage;
import net.cybelia.spring2011.litepal.LocalRecommend;
import net.cybelia.spring2011.util.TranslateUtils;

public class MessageWrap implements Serializable, ITranslate {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the six-argument constructor sets id; the four copy constructors leave it at 0, while
	 * JokeData passes -1.
	 */
	private int id;

	/**
	 * 消息内容
	 */
	private String message;
	/**
	 * 分类ID
	 */
	private int columnId;

	/**
	 * 显示网络图片
	 */
	private String imageUrl;

	/**
	 * 在服务器数据库id
	 */
	private String key;

	/**
	 * 发送者名称
	 */
	private String author;

	public MessageWrap() {
	}

	/**
	 * Copies message, image, column id, object id and author; each of the four copy constructors
	 * takes the same five values from its source.
	 */
	public MessageWrap(Message message) {
		this.message = message.getMessage();
		this.imageUrl = message.getImage();
		this.columnId = message.getColumnId();
		this.key = message.getObjectId();
		this.author = message.getAuthor();
	}

	public MessageWrap(LocalRecommend msg) {
		this.message = msg.getMessage();
		this.columnId = msg.getColumnId();
		this.key = msg.getObjectId();
		this.imageUrl = msg.getImageUrl();
		this.author = msg.getAuthor();
	}

	public MessageWrap(Favorites msg) {
		this.message = msg.getMessage();
		this.columnId = msg.getColumnId();
		this.key = msg.getObjectId();
		this.imageUrl = msg.getImageUrl();
		this.author = msg.getAuthor();
	}

	public MessageWrap(LocalMessage msg) {
		this.message = msg.getMessage();
		this.imageUrl = msg.getImageUrl();
		this.columnId = msg.getColumnId();
		this.key = msg.getObjectId();
		this.author = msg.getAuthor();
	}

	public MessageWrap(int id, String message, int columnId, String author,
			String imageUrl, String key) {
		super();
		this.id = id;
		this.message = message;
		this.columnId = columnId;
		this.author = author;
		this.imageUrl = imageUrl;
		this.key = key;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	@Override
	public String toString() {
		return "MessageWrap [id=" + id + ", message=" + message
				+ ", columnId=" + columnId + ", imageUrl=" + imageUrl
				+ ", key=" + key + ", author=" + author + "]";
	}

	/**
	 * Only the message text is translated; author, key and image URL stay unchanged.
	 */
	@Override
	public void translate(Context context) {
		message = TranslateUtils.translate(context, message);
	}

}
