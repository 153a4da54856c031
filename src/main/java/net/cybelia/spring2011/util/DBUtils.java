/*
 * Manages a message SQLite database that ships as a raw resource. The constructor picks external
 * storage when it is mounted and has more than DB_FILE_SIZE megabytes free, and otherwise the
 * app's private databases folder. needImportDatabase and importInitDatabase copy the bundled file
 * there and record its version in preferences. openDatabase must run before any query method,
 * because all of them use the shared mDatabase. The class also holds HTTP text-fetch and
 * night-hour helpers.
 */
package net.cybelia.spring2011.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import net.cybelia.spring2011.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DBUtils {
	/**
	 * The threshold is in megabytes and is compared with getSDFreeSize.
	 */
	public static final int DB_FILE_SIZE = 15;
	public static final String DB_NAME = ".message.db";
	public static final int PAGE_SIZE = 20;
	/**
	 * 524288-byte buffer used for copying the bundled database.
	 */
	private static final int BUFFER_SIZE = 0x80000;
	private static final String CONFIG_DB = "config_db";
	/**
	 * Raising this makes needImportDatabase report true again, so the bundled file is copied over
	 * the existing one.
	 */
	private static final int CURRENT_VERSION_DB = 4;
	private static final String KEY_VERSION_DB = "key_version_db";
	/**
	 * The first caller's context is kept; contexts passed on later getInstance calls are ignored.
	 */
	private static DBUtils mInstance;
	private Context mContext;
	private SQLiteDatabase mDatabase;
	private String mDBDirectory;
	private String mDBPath;

	public static final class MessageColumn {
		public static String _ID = "_id";
		public static String MESSAGE = "message";
		public static String COLUMN_ID = "column_id";
		public static String ADD_TIME = "add_time";
	}

	public DBUtils(Context context) {
		mContext = context;
		if (existSDCard()) {
			long sdFreeSize = getSDFreeSize();
			// The comparison is strict: with exactly 15 MB free, or for example 10 MB, the
			// database goes to internal storage.
			if (sdFreeSize > DB_FILE_SIZE) {
				mDBDirectory = Environment.getExternalStorageDirectory() + "/cybelia/.databases/";
			} else {
				mDBDirectory = mContext.getFilesDir().getParent() + "/databases/";
			}
		} else {
			mDBDirectory = mContext.getFilesDir().getParent() + "/databases/";
		}
		mDBPath = mDBDirectory + DB_NAME;
	}

	public static DBUtils getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new DBUtils(context);
		}
		return mInstance;
	}

	/**
	 * Returns the body with its lines joined and no line breaks, or null on a non-200 status, a
	 * missing entity, or any exception.
	 */
	public static String getJson(String url) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
					StringBuffer strBuffer = new StringBuffer();
					String line = null;
					while ((line = reader.readLine()) != null) {
						strBuffer.append(line);
					}
					return strBuffer.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isNight() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Night runs from 18:00 through 05:59 local time: hour 5 and hour 18 count as night, hour
		// 6 does not.
		return (hour < 6 || hour >= 18);
	}

	private SQLiteDatabase openDatabase(String path) {
		return SQLiteDatabase.openOrCreateDatabase(path, null);
	}

	public void closeDatabase() {
		try {
			if (null != mDatabase && mDatabase.isOpen()) {
				mDatabase.close();
				// Clearing the field lets openDatabase open a new handle.
				mDatabase = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean existSDCard() {
		return android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Requires openDatabase to have run first; otherwise mDatabase is null and the call throws.
	 */
	public Cursor getAllMessage() {
		return mDatabase.rawQuery("SELECT _id,message,column_id,add_time FROM message ORDER BY add_time DESC;",
				null);
	}

	public Cursor getMessages(String columnId) {
		String sql = "SELECT _id,message,column_id,add_time FROM message where column_id = ? ORDER BY add_time DESC;";
		String[] selectionArgs = { columnId };
		return mDatabase.rawQuery(sql, selectionArgs);
	}

	public Cursor getMessages(String columnId, int pageNO) {
		String sql = "SELECT _id,message,column_id,add_time FROM message where column_id = ? ORDER BY add_time DESC LIMIT "
				+ pageNO * PAGE_SIZE + ", " + PAGE_SIZE + ";";
		String[] selectionArgs = { columnId };
		return mDatabase.rawQuery(sql, selectionArgs);
	}

	public long getSDFreeSize() {
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = fs.getBlockSize();
		long blocks = fs.getAvailableBlocks();
		// Free bytes are converted to whole megabytes, truncated, using long arithmetic so that
		// large cards do not overflow.
		long freeSizeMB = (blocks * blockSize) / 1024 / 1024;
		return freeSizeMB;
	}

	public boolean importInitDatabase() {
		boolean result = false;
		File dir = new File(mDBDirectory);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir,DB_NAME);
		try {
			if(!file.exists()){
				file.createNewFile();
			}
			InputStream in = mContext.getApplicationContext().getResources().openRawResource(R.raw.message);
			// FileOutputStream truncates the file, so the copy replaces any earlier content
			// entirely.
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[BUFFER_SIZE];
			int value = 0;
			while ((value = in.read(buffer)) > 0) {
				out.write(buffer, 0, value);
			}
			in.close();
			out.close();
			
			SharedPreferences sp = mContext.getSharedPreferences(CONFIG_DB, Context.MODE_PRIVATE);
			// The version is stored only after the copy finishes, so an exception while copying
			// leaves the stored version unchanged.
			sp.edit().putInt(KEY_VERSION_DB, CURRENT_VERSION_DB).commit();
			
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean needImportDatabase() {
		SharedPreferences sp = mContext.getSharedPreferences(CONFIG_DB, Context.MODE_PRIVATE);
		int versionDB = sp.getInt(KEY_VERSION_DB, 0);
		File dir = new File(mDBDirectory);
		File file = new File(dir,DB_NAME);
		// Returns true on first run, because the default version is 0, when the file is missing,
		// or when the stored version differs from CURRENT_VERSION_DB.
		return !file.exists() || CURRENT_VERSION_DB != versionDB;
	}

	public void openDatabase() {
		if (null == mDatabase || !mDatabase.isOpen()) {
			mDatabase = openDatabase(mDBPath);
		}
	}

	public Cursor searchMessages(String key, int pageNO) {
		String sql = "SELECT _id,message,column_id,add_time FROM message where message LIKE ? ORDER BY add_time DESC LIMIT "
				+ pageNO * PAGE_SIZE + ", " + PAGE_SIZE + ";";
		// The key is wrapped in % for a substring match, and any % or _ inside the key also acts
		// as a wildcard.
		String[] selectionArgs = { "%" + key + "%" };
		return mDatabase.rawQuery(sql, selectionArgs);
	}
}
