// Stand-in for the com.ypy EventBus repackaging: hands each call on to greenrobot EventBus 2.4.0.
package com.ypy.eventbus;

public class EventBus {
	private static final EventBus DEFAULT = new EventBus();

	public static EventBus getDefault() {
		return DEFAULT;
	}

	public void post(Object event) {
		de.greenrobot.event.EventBus.getDefault().post(event);
	}
}
