// Stand-in for the Bmob cloud SDK (cn.bmob.v3.BmobObject): base of the cloud models. save() appends a row
// to the local JSON store (see BmobStore) and reports the new objectId on the main looper.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import java.util.Random;

public class BmobObject {
	private static final String ID_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final Random RANDOM = new Random();

	String objectId;
	String createdAt;
	String updatedAt;

	public String getObjectId() {
		return objectId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void save(final SaveListener<String> listener) {
		BmobException error = null;
		try {
			StringBuilder id = new StringBuilder();
			for (int i = 0; i < 10; i++) {
				id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
			}
			String now = BmobStore.now();
			objectId = id.toString();
			createdAt = now;
			updatedAt = now;
			BmobStore.append(getClass().getSimpleName(), BmobStore.toRow(this));
		} catch (Exception e) {
			objectId = null;
			error = new BmobException(e);
		}
		final String id = objectId;
		final BmobException e = error;
		if (listener != null) {
			BmobStore.post(new Runnable() {
				@Override
				public void run() {
					listener.done(id, e);
				}
			});
		}
	}
}
