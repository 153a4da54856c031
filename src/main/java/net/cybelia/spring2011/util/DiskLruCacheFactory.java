/*
 * Opens a size-limited disk LRU cache in a named subdirectory of the app cache. The cache version
 * is the app version code from NormalUtils, and any open failure returns null instead of throwing.
 */
package net.cybelia.spring2011.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import libcore.io.DiskLruCache;

/**
 * 磁盘缓存工厂
 */
public class DiskLruCacheFactory {

	/**
	 * 缓存最大字节数：10M
	 */
	private static final long MAX_SIZE = 10 * 1024 * 1024;

	/**
	 * 打开缓存目录下名为uniqueName的磁盘缓存，应用版本号变化时缓存失效。
	 * 
	 * @param uniqueName 缓存子目录名
	 * @param valueCount 每个key对应的值个数
	 * @return 缓存，打开失败时为null
	 */
	public static DiskLruCache newInstance(Context context, String uniqueName, int valueCount) {
		// The external cache dir is null when shared storage is unavailable, so the internal cache
		// dir is used instead.
		File cacheDir = context.getExternalCacheDir();
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		File dir = new File(cacheDir, uniqueName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			return DiskLruCache.open(dir, NormalUtils.getAppVersionCode(context), valueCount, MAX_SIZE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
