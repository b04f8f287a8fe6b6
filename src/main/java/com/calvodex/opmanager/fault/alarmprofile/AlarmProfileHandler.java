/*
 * Keeps one scheduled task per profile id in schedules, on a pool of two daemon threads. start
 * runs once over the cached profiles, and notifyUpdate runs after each change. Both go through
 * schedule, which always cancels a profile's earlier task before deciding whether to start a new
 * one, so rescheduling replaces the old task rather than adding a second.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import com.adventnet.me.opmanager.utils.OpManagerLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Runs the scheduled alarm profiles and keeps AlarmProfileUtil's profile and association caches
 * in step with the saved profiles. Each managed scheduled profile (RuleType 1) runs an
 * AlarmProfileRunnable at once and then every TimeInterval minutes or hours; realtime profiles
 * are cached but not scheduled.
 */
public class AlarmProfileHandler {

	private static final AlarmProfileHandler INSTANCE = new AlarmProfileHandler();

	private final AtomicInteger threadCount = new AtomicInteger();
	/**
	 * Daemon threads named AlarmProfile-1, AlarmProfile-2 and so on do not keep the JVM alive.
	 */
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, task -> {
		Thread thread = new Thread(task, "AlarmProfile-" + threadCount.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	});
	private final Map<Long, ScheduledFuture<?>> schedules = new ConcurrentHashMap<>();

	public static AlarmProfileHandler getInstance() {
		return INSTANCE;
	}

	/** Loads the profiles and schedules the managed scheduled ones; the start calls it. */
	public void start() {
		AlarmProfileUtil.getInstance();
		for (AlarmProfile profile : AlarmProfileUtil.alarmProfiles.values()) {
			if (profile.getManage()) {
				schedule(profile);
			}
		}
	}

	/**
	 * After a save ("add", "update"), a manage change ("manage", with the new flag; the profile
	 * passed was read before the change) or a "delete": a managed profile is cached with its
	 * associations and (re)scheduled, any other is unscheduled and leaves the caches.
	 */
	public void notifyUpdate(AlarmProfile profile, String operation, boolean manage) {
		if ("manage".equals(operation)) {
			// The flag is set before active is computed, so the new manage state decides the
			// branch.
			profile.setManage(manage);
		}
		// A delete always takes the else branch, even for a managed profile.
		boolean active = !"delete".equals(operation) && profile.getManage();
		AlarmProfileUtil util = AlarmProfileUtil.getInstance();
		if (active) {
			AlarmProfileUtil.alarmProfiles.put(profile.getProfileID(), profile);
			util.updateAlarmProfileAssociationCache(profile, false);
			schedule(profile);
		} else {
			unschedule(profile.getProfileID());
			AlarmProfileUtil.alarmProfiles.remove(profile.getProfileID());
			util.updateAlarmProfileAssociationCache(profile, true);
		}
	}

	private void schedule(AlarmProfile profile) {
		unschedule(profile.getProfileID());
		// The earlier task is already cancelled at this point, so a profile that is no longer
		// RuleType 1 loses its schedule.
		if (profile.getRuleType() != 1) {
			return;
		}
		// Any unit other than "minutes" counts as hours: 15 minutes gives 900 s, and 2 hours gives
		// 7200 s. A period of zero or less makes scheduleAtFixedRate throw
		// IllegalArgumentException.
		long period = ("minutes".equals(profile.getTimeUnit()) ? TimeUnit.MINUTES : TimeUnit.HOURS).toSeconds(profile.getTimeInterval());
		// The initial delay of 0 runs the profile at once. At a fixed rate, a run that overruns
		// the period delays the next run instead of overlapping it.
		schedules.put(profile.getProfileID(), executor.scheduleAtFixedRate(new AlarmProfileRunnable(profile.getProfileID()), 0, period, TimeUnit.SECONDS));
		OpManagerLogger.ALARMPROFILE_OUT.log(Level.INFO, profile.getProfileName() + " scheduled every " + period + " s");
	}

	private void unschedule(Long profileID) {
		ScheduledFuture<?> schedule = schedules.remove(profileID);
		if (schedule != null) {
			// cancel(false) lets a run already in progress finish.
			schedule.cancel(false);
		}
	}
}
