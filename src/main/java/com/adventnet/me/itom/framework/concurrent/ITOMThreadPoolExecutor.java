/*
 * A fixed-size thread pool. Core and maximum size are both poolSize, so the pool never grows past
 * it and extra tasks wait in the given queue; the factory names each thread and marks it as a
 * daemon.
 */
package com.adventnet.me.itom.framework.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread pool whose worker threads are named after the pool (name-1, name-2, ...) and do not keep
 * the server alive.
 */
public class ITOMThreadPoolExecutor extends ThreadPoolExecutor {

	public ITOMThreadPoolExecutor(String name, int poolSize, long keepAlive, TimeUnit unit, BlockingQueue<Runnable> queue) {
		super(poolSize, poolSize, keepAlive, unit, queue, namedThreads(name));
	}

	private static java.util.concurrent.ThreadFactory namedThreads(String name) {
		// Each pool gets its own counter, so numbering starts at 1 per pool and stays unique
		// within it, even when threads are created concurrently.
		AtomicInteger count = new AtomicInteger();
		return task -> {
			Thread thread = new Thread(task, name + "-" + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		};
	}
}
