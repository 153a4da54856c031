/*
 * Downloads files through FinalHttp into the directory returned by NormalUtils.getImageRoot().
 * Each file is named after either the last segment of its URL or a given name. isDownload reports
 * whether a URL's file already exists there.
 */
package net.cybelia.spring2011.download;

import java.io.File;

import net.cybelia.spring2011.util.NormalUtils;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class DownloadManager {

	public static final void download(String url, AjaxCallBack<File> back) {
		String filePath = getFilePathByUrl(url);
		FinalHttp fh = new FinalHttp();
		fh.download(url, filePath, back);
	}

	public static final void download(String name, String url,
			AjaxCallBack<File> back) {
		String filePath = getFilePathByFileName(name);
		FinalHttp fh = new FinalHttp();
		fh.download(url, filePath, back);
	}

	public static boolean isDownload(String url) {
		String filePath = getFilePathByUrl(url);
		File file = new File(filePath);
		return file.exists() ? true : false;
	}

	/**
	 * 根据url地址获取下载路径
	 */
	public static String getFilePathByUrl(String url) {
		String name = getNameByUrl(url);
		return getFilePathByFileName(name);
	}

	/**
	 * Creates the directory if it is missing before it builds the absolute path.
	 */
	public static String getFilePathByFileName(String fileName) {
		File dir = NormalUtils.getImageRoot();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		return file.getAbsolutePath();
	}

	/**
	 * 根据url地址获取下载图片的图片名称
	 */
	public static String getNameByUrl(String url) {
		// Returns the text after the last slash, so a URL ending in /pics/a.jpg gives a.jpg, and
		// one ending in a slash gives an empty string; a URL with no slash, or a null URL, gives
		// null.
		if (url == null) {
			return null;
		}

		int index = url.lastIndexOf("/");
		if (index != -1) {
			return url.substring(index + 1, url.length());
		}

		return null;
	}

}
