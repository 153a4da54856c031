/*
 * Turns a key into a 32-character lowercase hex MD5 digest. If MD5 is unavailable it returns the
 * decimal hashCode instead, which may start with '-'.
 */
package net.cybelia.spring2011.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class MD5Utils {

	/**
	 * 将key（如URL）转为MD5的十六进制字符串，可作为缓存文件名。
	 */
	public static String hashKey(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				String hex = Integer.toHexString(0xFF & b);
				// toHexString drops a leading zero, so byte 0x0A gives "a" and is padded to "0a";
				// every byte then takes two characters.
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(key.hashCode());
		}
	}
}
