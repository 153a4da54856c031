// Stand-in for the Tencent GDT ad SDK (com.qq.e): the view of a native express ad (never handed out by
// this stand-in, whose loads find no ad).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
	public NativeExpressADView(Context context) {
		super(context);
	}

	public void render() {
	}

	public void destroy() {
	}
}
