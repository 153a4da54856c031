// Stand-in for the Tencent GDT ad SDK (com.qq.e): the version shown on the developer options screen.
package com.qq.e.comm.managers.status;

public class SDKStatus {
	public static String getIntegrationSDKVersion() {
		return "stand-in";
	}
}
