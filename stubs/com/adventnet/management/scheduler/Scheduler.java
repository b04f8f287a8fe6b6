/*
 * Stand-in for the framework's named task scheduler (not served by any registry): a
 * ScheduledExecutorService whose worker threads are named after the scheduler. The thread count
 * of a name comes from the server parameter <name>_THREADS.
 */
package com.adventnet.management.scheduler;

import com.adventnet.nms.util.NmsUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Scheduler {

	private static final Map<String, Scheduler> SCHEDULERS = new ConcurrentHashMap<>();

	private final String name;
	private final int threads;
	private ScheduledExecutorService executor;

	private Scheduler(String name, int threads) {
		this.name = name;
		this.threads = threads;
	}

	public static Scheduler getScheduler(String name) {
		return SCHEDULERS.get(name);
	}

	/** The configured thread count of the scheduler, or -1 when none is set. */
	public static int getNoOfThreadsSpecified(String name) {
		String threads = NmsUtil.getParameter(name + "_THREADS");
		return threads == null ? -1 : Integer.parseInt(threads.trim());
	}

	public static Scheduler createScheduler(String name, int threads) {
		return SCHEDULERS.computeIfAbsent(name, key -> new Scheduler(key, threads));
	}

	public synchronized void start() {
		if (executor == null) {
			AtomicInteger count = new AtomicInteger();
			executor = Executors.newScheduledThreadPool(threads, task -> {
				Thread thread = new Thread(task, name + "-" + count.incrementAndGet());
				thread.setDaemon(true);
				return thread;
			});
		}
	}

	/** Runs the task once at the given time (epoch ms); a past time runs it now. */
	public synchronized void scheduleTask(Runnable task, long atMillis) {
		start();
		executor.schedule(task, Math.max(0, atMillis - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
	}

	public synchronized void stopThis() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	public void cleanUp() {
		SCHEDULERS.remove(name, this);
	}
}
