// Stand-in for the Tencent GDT ad SDK (com.qq.e): the size asked of a native express ad.
package com.qq.e.ads.nativ;

public class ADSize {
	public static final int FULL_WIDTH = -1;
	public static final int AUTO_HEIGHT = -2;

	private final int mWidth;
	private final int mHeight;

	public ADSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
}
