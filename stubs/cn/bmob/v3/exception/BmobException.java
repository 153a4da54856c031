// Stand-in for the Bmob cloud SDK (cn.bmob.v3): the error a store call reports; null means success.
package cn.bmob.v3.exception;

public class BmobException extends Exception {
	private final int mErrorCode;

	public BmobException(int errorCode, String message) {
		super(message);
		mErrorCode = errorCode;
	}

	public BmobException(Throwable cause) {
		super(cause);
		mErrorCode = 9015;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
