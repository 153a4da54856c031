// Stand-in for libcore.io.DiskLruCache (the copy of the disk cache the app bundled): hands each call on
// to Jake Wharton's DiskLruCache 2.0.2.
package libcore.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DiskLruCache implements Closeable {
	private final com.jakewharton.disklrucache.DiskLruCache mCache;

	private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache) {
		mCache = cache;
	}

	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
		return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize));
	}

	public Snapshot get(String key) throws IOException {
		com.jakewharton.disklrucache.DiskLruCache.Snapshot s = mCache.get(key);
		return s == null ? null : new Snapshot(s);
	}

	public Editor edit(String key) throws IOException {
		com.jakewharton.disklrucache.DiskLruCache.Editor e = mCache.edit(key);
		return e == null ? null : new Editor(e);
	}

	public boolean remove(String key) throws IOException {
		return mCache.remove(key);
	}

	public boolean isClosed() {
		return mCache.isClosed();
	}

	public void flush() throws IOException {
		mCache.flush();
	}

	@Override
	public void close() throws IOException {
		mCache.close();
	}

	public static final class Snapshot implements Closeable {
		private final com.jakewharton.disklrucache.DiskLruCache.Snapshot mSnapshot;

		private Snapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot) {
			mSnapshot = snapshot;
		}

		public InputStream getInputStream(int index) {
			return mSnapshot.getInputStream(index);
		}

		public String getString(int index) throws IOException {
			return mSnapshot.getString(index);
		}

		@Override
		public void close() {
			mSnapshot.close();
		}
	}

	public static final class Editor {
		private final com.jakewharton.disklrucache.DiskLruCache.Editor mEditor;

		private Editor(com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
			mEditor = editor;
		}

		public OutputStream newOutputStream(int index) throws IOException {
			return mEditor.newOutputStream(index);
		}

		public void set(int index, String value) throws IOException {
			mEditor.set(index, value);
		}

		public void commit() throws IOException {
			mEditor.commit();
		}

		public void abort() throws IOException {
			mEditor.abort();
		}
	}
}
