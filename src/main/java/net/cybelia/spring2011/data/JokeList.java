/*
 * Models a joke feed response: a reason string, an error code and a JokeItemList that holds
 * JokeData records. Translation and caching both pass downward from JokeList to JokeItemList to
 * each JokeData. The nested saveData and loadData calls therefore write and read one flat stream:
 * the reason, the error code, then every joke record in turn. getMessages flattens the records
 * into MessageWrap objects for display.
 */
package net.cybelia.spring2011.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cybelia.spring2011.util.TranslateUtils;

public class JokeList implements IDataCache, ITranslate {

	private String reason;
	private JokeItemList result;
	private int error_code;

	public JokeList(String reason, JokeItemList result, int error_code) {
		this.reason = reason;
		this.result = result;
		this.error_code = error_code;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public JokeItemList getResult() {
		return result;
	}

	public void setResult(JokeItemList result) {
		this.result = result;
	}

	public int getError_code() {
		return error_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	@Override
	public String toString() {
		return "JokeList [reason=" + reason + ", result=" + result
				+ ", error_code=" + error_code + "]";
	}

	@Override
	public void translate(Context context) {
		if (result != null) {
			result.translate(context);
		}
	}

	/**
	 * Writes reason as UTF and then error_code as an int, followed by the joke records only when
	 * result is non-null; loadData reads in this same order, so the two must change together.
	 */
	@Override
	public void saveData(DataOutputStream dos) {
		if (dos == null) {
			return;
		}

		try {
			dos.writeUTF(reason);
			dos.writeInt(error_code);
			if (result != null) {
				result.saveData(dos);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadData(DataInputStream dis) {
		try {
			// A null or exhausted stream leaves every field as it was; on an IOException the trace
			// is printed and any fields already read keep their new values.
			if (dis == null || dis.available() <= 0) {
				return;
			}

			reason = dis.readUTF();
			error_code = dis.readInt();

			// A fresh JokeItemList is made even when no joke bytes remain; its own loadData then
			// returns early and leaves its data null, so getMessages yields an empty list rather
			// than null.
			result = new JokeItemList();
			result.loadData(dis);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when result is null, and otherwise a list with one MessageWrap per non-null
	 * joke; a result whose data is null gives an empty list.
	 */
	public List<MessageWrap> getMessages() {
		List<MessageWrap> list = null;
		if (result != null) {
			list = new ArrayList<MessageWrap>();
			JokeData[] jokes = result.getData();
			if (jokes != null) {
				for (JokeData joke : jokes) {
					if (joke != null) {
						list.add(joke.toMessage());
					}
				}
			}
		}
		return list;
	}

	/**
	 * One joke record; its five fields are written and read in the fixed order content, hashId,
	 * unixtime, updatetime, url.
	 */
	public static final class JokeData implements IDataCache, ITranslate {
		private String content;
		private String hashId;
		private long unixtime;
		private String updatetime;
		private String url;

		public JokeData() {

		}

		public JokeData(String content, String hashId, long unixtime,
				String updatetime, String url) {
			super();
			this.content = content;
			this.hashId = hashId;
			this.unixtime = unixtime;
			this.updatetime = updatetime;
			this.url = url;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getHashId() {
			return hashId;
		}

		public void setHashId(String hashId) {
			this.hashId = hashId;
		}

		public long getUnixtime() {
			return unixtime;
		}

		public void setUnixtime(long unixtime) {
			this.unixtime = unixtime;
		}

		public String getUpdatetime() {
			return updatetime;
		}

		public void setUpdatetime(String updatetime) {
			this.updatetime = updatetime;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * Maps the joke onto a MessageWrap with id and columnId set to -1 and no author, carrying
		 * url as the image URL and hashId as the key.
		 */
		public MessageWrap toMessage() {
			return new MessageWrap(-1, content, -1, null, url, hashId);
		}

		@Override
		public String toString() {
			return "JokeData [content=" + content + ", hashId=" + hashId
					+ ", unixtime=" + unixtime + ", updatetime=" + updatetime
					+ ", url=" + url + "]";
		}

		@Override
		public void translate(Context context) {
			content = TranslateUtils.translate(context, content);
		}

		@Override
		public void saveData(DataOutputStream dos) {
			if (dos == null) {
				return;
			}

			try {
				dos.writeUTF(content);
				dos.writeUTF(hashId);
				dos.writeLong(unixtime);
				dos.writeUTF(updatetime);
				dos.writeUTF(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void loadData(DataInputStream dis) {
			try {
				// Reads nothing if the stream is null or has no bytes left, so a JokeData made
				// with the empty constructor keeps null strings and a unixtime of 0.
				if (dis == null || dis.available() <= 0) {
					return;
				}

				content = dis.readUTF();
				hashId = dis.readUTF();
				unixtime = dis.readLong();
				updatetime = dis.readUTF();
				url = dis.readUTF();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}


	}

	/**
	 * Holds the joke array; saved records carry no length prefix, so loading reads them to the end
	 * of the stream.
	 */
	public static final class JokeItemList implements IDataCache, ITranslate {

		private JokeData[] data;

		public JokeItemList() {

		}

		public JokeItemList(JokeData[] data) {
			super();
			this.data = data;
		}


		public JokeData[] getData() {
			return data;
		}

		public void setData(JokeData[] data) {
			this.data = data;
		}

		@Override
		public String toString() {
			return "JokeItemList [data=" + Arrays.toString(data) + "]";
		}

		@Override
		public void translate(Context context) {
			if (data != null && data.length > 0) {
				for (JokeData joke : data) {
					if (joke != null) {
						joke.translate(context);
					}
				}
			}
		}

		@Override
		public void saveData(DataOutputStream dos) {
			// Records are written back to back with no count or separator, and null entries are
			// skipped, so a saved array of three jokes with one null reloads as two.
			if (dos == null) {
				return;
			}

			if (data != null) {
				for (JokeData joke : data) {
					if (joke != null) {
						joke.saveData(dos);
					}
				}
			}
		}

		@Override
		public void loadData(DataInputStream dis) {
			try {
				if (dis == null || dis.available() <= 0) {
					return;
				}

				// The records carry no count, so they are read until the stream ends.
				List<JokeData> list = new ArrayList<JokeData>();
				while (dis.available() > 0) {
					JokeData joke = new JokeData();
					joke.loadData(dis);
					list.add(joke);
				}
				data = list.toArray(new JokeData[list.size()]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
