/*
 * Describes one piece of content to share, with a type, subject, title, text and file path, and
 * passes between Android components as a Parcelable.
 */
package net.cybelia.spring2011.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ShareData implements Parcelable {

	/**
	 * The type field is stored as given; neither the constructor nor the setter checks it against
	 * these two values.
	 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_IMAGE = 1;

	/**
	 * Used by the Android framework to rebuild instances through the private Parcel constructor
	 * and to size arrays.
	 */
	public static final Parcelable.Creator<ShareData> CREATOR = new Parcelable.Creator<ShareData>() {
		@Override
		public ShareData createFromParcel(Parcel in) {
			return new ShareData(in);
		}

		@Override
		public ShareData[] newArray(int size) {
			return new ShareData[size];
		}
	};

	private int type;
	private String title;
	private String text;
	private String path;

	private String subject;

	public ShareData(int type, String subject, String title, String text,
			String path) {
		super();
		this.type = type;
		this.subject = subject;
		this.title = title;
		this.text = text;
		this.path = path;
	}

	/**
	 * Reads type, subject, title, text and path in exactly the order writeToParcel writes them;
	 * reordering either side would mix up the fields.
	 */
	private ShareData(Parcel in) {
		this.type = in.readInt();
		this.subject = in.readString();
		this.title = in.readString();
		this.text = in.readString();
		this.path = in.readString();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * True only when title and text are both null or empty and path is null; for example, a path
	 * set to an empty string still counts as content.
	 */
	public boolean isEmpty() {
		return (TextUtils.isEmpty(title) && TextUtils.isEmpty(text))
				&& path == null;
	}

	@Override
	public String toString() {
		return "ShareData [type=" + type + ", subject=" + subject + ", title="
				+ title + ", text=" + text + ", path=" + path + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(subject);
		dest.writeString(title);
		dest.writeString(text);
		dest.writeString(path);
	}

}
