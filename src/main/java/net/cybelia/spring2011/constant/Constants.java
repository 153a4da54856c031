package net.cybelia.spring2011.constant;

/**
 * 编译开关
 */
public class Constants {
	/**
	 * 是否记录友盟统计事件
	 */
	public static final boolean RECORD_UMENG_EVENT = true;

	/**
	 * 首次启动是否显示使用说明（用户协议、隐私政策）
	 */
	public static final boolean DISPLAY_USE_INSTRUCTIONS = true;

	/**
	 * 关于页面是否显示“推荐应用”入口
	 */
	public static final boolean DISPLAY_RECOMMEND_APPS = true;

	/**
	 * 关于页面是否显示“应用介绍”入口
	 */
	public static final boolean DISPLAY_APP_INSTRUCTIONS = true;
}
