// Stands in for com.serenegiant.utils.ThreadPool of the UVCCamera library (not served by any registry).
package com.serenegiant.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadPool {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ThreadPool");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void queueEvent(Runnable command) {
		EXECUTOR.execute(command);
	}
}
