/*
 * Runs each Runnable on one shared cached thread pool, which creates threads on demand and reuses
 * idle ones.
 */
package net.cybelia.spring2011.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工具类
 */
public class ThreadPoolUtils {

	/**
	 * 后台任务共用的线程池
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/**
	 * 在线程池中执行任务
	 */
	public static void execute(Runnable runnable) {
		EXECUTOR.execute(runnable);
	}
}
