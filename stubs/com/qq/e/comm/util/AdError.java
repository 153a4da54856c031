// Stand-in for the Tencent GDT ad SDK (com.qq.e): the error every ad load of this stand-in reports
// (code 5004, no ad to show).
package com.qq.e.comm.util;

public class AdError {
	public static final int NO_AD = 5004;

	private final int mErrorCode;
	private final String mErrorMsg;

	public AdError(int errorCode, String errorMsg) {
		mErrorCode = errorCode;
		mErrorMsg = errorMsg;
	}

	/** The answer of every ad load here: no ad. */
	public static AdError noAd() {
		return new AdError(NO_AD, "no ad (stand-in ad SDK)");
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	@Override
	public String toString() {
		return mErrorCode + " " + mErrorMsg;
	}
}
