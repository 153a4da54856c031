/*
 * Fetches pages of text jokes or picture jokes from a JSON web API and keeps a cache file for each
 * page. queryJokes builds the request, downloads it through NormalUtils.downloadUrl and parses it
 * with parseJokes. Only a response with error_code 0 overwrites the cache file. Any download,
 * parse or API error falls back to loadCache, which returns the last saved copy of that page or
 * null.
 */
package net.cybelia.spring2011.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.cybelia.spring2011.data.JokeList;
import net.cybelia.spring2011.data.JokeList.JokeData;
import net.cybelia.spring2011.data.JokeList.JokeItemList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合数据笑话接口
 * 
 * 按页获取文字笑话和趣图，成功的结果按{@link net.cybelia.spring2011.data.IDataCache}的格式缓存在
 * 缓存目录中，获取失败时读取缓存。
 */
public class JuheUtils {

	/**
	 * 聚合数据的AppKey
	 */
	private static final String KEY = "YOUR_JUHE_KEY";

	/**
	 * 最新文字笑话
	 */
	private static final String CONTENT_JOKES_URL = "http://japi.juhe.cn/joke/content/text.from";

	/**
	 * 最新趣图
	 */
	private static final String IMAGE_JOKES_URL = "http://japi.juhe.cn/joke/img/text.from";

	/**
	 * 每页条数，与笑话列表的分页一致
	 */
	private static final int PAGE_SIZE = 20;

	private static final String CACHE_DIR_NAME = "jokes";

	/**
	 * 文字笑话
	 * 
	 * @param page 页码，从0开始
	 * @return 笑话，获取失败且无缓存时为null
	 */
	public static JokeList queryContentJokes(int page) {
		return queryJokes(CONTENT_JOKES_URL, "content_" + page, page);
	}

	/**
	 * 趣图
	 * 
	 * @param page 页码，从0开始
	 * @return 笑话，获取失败且无缓存时为null
	 */
	public static JokeList queryImageJokes(int page) {
		return queryJokes(IMAGE_JOKES_URL, "image_" + page, page);
	}

	private static JokeList queryJokes(String api, String cacheName, int page) {
		// Uses NormalUtils.getContext() so callers pass no Context, and the file name depends on
		// the kind and page, for example "content_0".
		File cacheFile = new File(new File(NormalUtils.getContext().getCacheDir(), CACHE_DIR_NAME), cacheName);
		// 接口的页码从1开始
		String url = api + "?key=" + KEY + "&page=" + (page + 1) + "&pagesize=" + PAGE_SIZE;
		// The whole body is buffered in memory before parsing. Example: page 0 requests
		// page=1&pagesize=20.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		if (NormalUtils.downloadUrl(url, os)) {
			JokeList jokes = parseJokes(new String(os.toByteArray(), StandardCharsets.UTF_8));
			// A missing error_code parses as -1, so such responses are never cached.
			if (jokes != null && jokes.getError_code() == 0) {
				saveCache(cacheFile, jokes);
				return jokes;
			}
		}
		return loadCache(cacheFile);
	}

	/**
	 * 解析接口返回的JSON：{"reason", "result": {"data": [{"content", "hashId", "unixtime", "updatetime", "url"}]}, "error_code"}
	 */
	private static JokeList parseJokes(String json) {
		try {
			JSONObject object = new JSONObject(json);
			JokeItemList result = null;
			JSONObject resultObject = object.optJSONObject("result");
			if (resultObject != null) {
				JSONArray array = resultObject.optJSONArray("data");
				// Missing or non-array "data" gives an empty array rather than null.
				JokeData[] data = new JokeData[array != null ? array.length() : 0];
				for (int i = 0; i < data.length; i++) {
					// getJSONObject throws for an item that is not an object, which makes the
					// whole page return null.
					JSONObject item = array.getJSONObject(i);
					// 缺少的字段记为空字符串，缓存时不能写入null
					data[i] = new JokeData(item.optString("content"), item.optString("hashId"),
							item.optLong("unixtime"), item.optString("updatetime"), item.optString("url"));
				}
				result = new JokeItemList(data);
			}
			// result stays null when "result" is absent or is not an object.
			return new JokeList(object.optString("reason"), result, object.optInt("error_code", -1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static void saveCache(File file, JokeList jokes) {
		File parent = file.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			jokes.saveData(dos);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(dos);
		}
	}

	/**
	 * 读取缓存：reason、error_code，之后是不带条数的各条笑话，读到文件结束。
	 */
	private static JokeList loadCache(File file) {
		// No cache exists yet for this page, so the caller gets null.
		if (!file.exists()) {
			return null;
		}
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			JokeList jokes = new JokeList(null, null, 0);
			jokes.loadData(dis);
			return jokes;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(dis);
		}
		return null;
	}

	/**
	 * Closes null-safely and only logs a failing close, so an error during cleanup in finally does
	 * not replace the method's result.
	 */
	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
