/*
 * Runs two recurring cache cleanups for on-demand reports: an hourly pass that drops report
 * requests older than two hours and clears hourly table widget caches, and a daily pass that
 * clears daily table widget caches. The first run creates one scheduler per pass, and each pass
 * schedules its next run in a finally block, so a failing pass still comes back. On central
 * setups, probe regions are grouped by time zone, and each run is timed just after an hour or day
 * boundary in the zone whose boundary comes first; only that zone's probes have their widget
 * caches cleared. Separately, a single-thread executor created with the singleton takes category
 * and full widget cache clears off the caller's thread.
 */
package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.itom.framework.concurrent.ITOMThreadPoolExecutor;
import com.adventnet.me.opmanager.server.report.ReportsDataStore;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.advancedreports.ondemandreports.OnDemandReportUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RequestIdCleanUpTask implements Runnable{
	private static RequestIdCleanUpTask task=null;
	/**
	 * Not read anywhere in this class; CHECK_TIME alone sets the age limit.
	 */
	private static final int WAIT_TIME = 4*60*60*1000;
	/**
	 * Two hours in milliseconds (7,200,000); a report request must be older than this before it is
	 * cleaned up.
	 */
	private static final int CHECK_TIME=2*60*60*1000;
	private ReportsLogger logger=new ReportsLogger("RequestIdCleanUpTask");
	private boolean started=false;
	private Scheduler scheduler=null;
	private Scheduler dailyScheduler=null;
	/**
	 * These initializers run in declaration order and the next two read this map, so it must stay
	 * declared before them; all three are null on non-central setups.
	 */
	Map<String, List<String>> timeZoneVsProbeIds=getTimezoneVsProbeDetails();
	Map<String, Long> nextHourlySchTimeOfAllProbes=getNextSchTimeOfAllProbes(false);
	Map<String, Long> nextDailySchTimeOfAllProbes=getNextSchTimeOfAllProbes(true);
	/**
	 * Starts as the server's own zone and afterwards names the zone whose boundary the next hourly
	 * run was scheduled for, which is the set of probes that run clears.
	 */
	String timeZoneToClearHourlyCache=Calendar.getInstance().getTimeZone().toZoneId().toString();
	String timeZoneToClearDailyCache=timeZoneToClearHourlyCache;
	private static ITOMThreadPoolExecutor cleanUpQueue=null;
	
	/**
	 * The first call builds the instance and the cleanup executor, one worker with at most 1000
	 * queued jobs; the async methods below depend on that executor existing.
	 */
	public static RequestIdCleanUpTask getInstance(){
		if(task==null){
			task=new RequestIdCleanUpTask();
			cleanUpQueue=new ITOMThreadPoolExecutor("REPORTS_ONDEMAND_CACHE_CLEANUP", 1,0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1000));
		}
		return task;
	}
	private void doHourlyCleanup()
	{
		try
		{
			Map<Long,Long> allReportRequestIds = ReportsDataStore.getInstance().getAllReportRequestIds();

			if(allReportRequestIds != null && !allReportRequestIds.isEmpty())
			{
				for(Long id : allReportRequestIds.keySet())
				{
					clearReportCache(id, allReportRequestIds.get(id));

				}
			}

			List<Long> widgetIds = ReportsDataStore.getInstance().getHourlyTableWidgetIds();
			logger.fine("[RequestIdCleanUpTask]: Hourly Widget Ids to clear cache: "+widgetIds);
			if(widgetIds != null && !widgetIds.isEmpty())
			{
				for(Long widgetId : widgetIds)
				{
					clearWidgetCache(widgetId, ReportsDataStore.getInstance().getWidgetIdVsRequestId(widgetId), timeZoneToClearHourlyCache);
	
				}
			}
		}
		catch(Exception e){
			logger.warning("Exception in hourly RequestIdCleanUpTask.");
			logger.throwing(e);
		}
		finally
		{
			// Reschedules even after an exception so the hourly cycle never stops; getNextSchTime
			// also moves timeZoneToClearHourlyCache to the zone for the next run.
			scheduler.scheduleTask(this, getNextSchTime());
		}
	}

	private void doDailyCleanup()
	{
		try
		{
			List<Long> widgetIds = ReportsDataStore.getInstance().getDailyTableWidgetIds();

			if(widgetIds != null && !widgetIds.isEmpty())
			{
				for(Long widgetId : widgetIds)
				{
					clearWidgetCache(widgetId, ReportsDataStore.getInstance().getWidgetIdVsRequestId(widgetId), timeZoneToClearDailyCache);

				}
			}
		}
		catch(Exception e){
			logger.warning("Exception in Daily RequestIdCleanUpTask.");
			logger.throwing(e);
		}
		finally
		{
			dailyScheduler.scheduleTask(this, getNextDailySchTime());
		}
	}

	private void clearReportCache(Long reportId, Long requestId){
		Map<Long, Long> requestIdVsCreatedTime=ReportsDataStore.getInstance().getRequestIdVsCreatedTime();
		Long createdTimeMillis=requestIdVsCreatedTime.get(requestId);
		// Example: a request created three hours ago gives 10,800,000 > 7,200,000 and is cleaned;
		// one from an hour ago is kept for a later run.
		if(System.currentTimeMillis()-createdTimeMillis > CHECK_TIME){
			logger.fine("[RequestIdCleanUpTask]: Cleaning up report request id in scheduler: "+requestId);
			OnDemandReportUtil.getInstance().cleanUpRequest(requestId);
			ReportsDataStore.getInstance().removeArchiver(requestId, reportId, false);
		}
	}

	private void clearWidgetCache(Long widgetId, Long requestId, String timeZone){
		// With no zone map (non-central) or a single zone, the whole widget cache is cleared; with
		// several zones only the probes of the given zone are, and an unknown zone clears nothing
		// and is just logged.
		if(timeZoneVsProbeIds!=null && !timeZoneVsProbeIds.isEmpty()){
			if(timeZoneVsProbeIds.size()==1){
				OnDemandReportUtil.getInstance().clearOnDemandWidgetCache(widgetId);
			}
			else if(timeZoneVsProbeIds.containsKey(timeZone)){	
				List<String> probeIds=timeZoneVsProbeIds.get(timeZone);
				OnDemandReportUtil.getInstance().clearWidgetCache(widgetId, probeIds);
			}
			else{
				logger.warning("RequestIdCleanUpTask: No probe found for timezone: "+timeZone+" while cleaning up request id: "+requestId);
				logger.warning("RequestIdCleanUpTask: Timezone vs Probe Ids: "+timeZoneVsProbeIds);
			}
		}
		else{
			OnDemandReportUtil.getInstance().clearOnDemandWidgetCache(widgetId);
		}
	}
	
	private long getNextSchTime(){
		if(!NmsUtil.isOPMCentral_OR_OPMPlusCentral){
			return getCurrentSetupNextSchTime(false);
		}
		// First refreshes the time for the zone that just ran, because its stored time is now
		// past; then the earliest time across all probe zones wins and its zone is remembered for
		// the next run. With an empty zone map the refreshed server-zone time is the one returned.
		nextHourlySchTimeOfAllProbes.put(timeZoneToClearHourlyCache, getNextSchTimeForTimeZone(timeZoneToClearHourlyCache, false));
		long minSchTime=Long.MAX_VALUE;
		for(String timeZone: timeZoneVsProbeIds.keySet()){
			long schTime=nextHourlySchTimeOfAllProbes.get(timeZone);
			if(schTime < minSchTime){
				minSchTime=schTime;
				timeZoneToClearHourlyCache=timeZone;
			}
		}
		long nextScheduleTime=nextHourlySchTimeOfAllProbes.get(timeZoneToClearHourlyCache);
		logger.info("[RequestIdCleanUpTask]: [Hourly] :: Next clean up schedule time for the timezone: "+timeZoneToClearHourlyCache+" is "+new Date(nextScheduleTime));
		return nextScheduleTime;
	}

	/**
	 * Same selection as getNextSchTime, kept in the daily map and daily zone field so both cycles
	 * advance on their own.
	 */
	private long getNextDailySchTime(){
		if(!NmsUtil.isOPMCentral_OR_OPMPlusCentral){
			return getCurrentSetupNextSchTime(true);
		}
		nextDailySchTimeOfAllProbes.put(timeZoneToClearDailyCache, getNextSchTimeForTimeZone(timeZoneToClearDailyCache, true));
		long minSchTime=Long.MAX_VALUE;
		for(String timeZone: timeZoneVsProbeIds.keySet()){
			long schTime=nextDailySchTimeOfAllProbes.get(timeZone);
			if(schTime < minSchTime){
				minSchTime=schTime;
				timeZoneToClearDailyCache=timeZone;
			}
		}
		long nextScheduleTime=nextDailySchTimeOfAllProbes.get(timeZoneToClearDailyCache);
		logger.info("[RequestIdCleanUpTask]: [Daily] :: Next clean up schedule time for the timezone: "+timeZoneToClearDailyCache+" is "+new Date(nextScheduleTime));
		return nextScheduleTime;
	}

	private long getNextSchTimeForTimeZone(String timeZone, boolean isDaily){
		long millis=-1;
		TimeZone centralTimeZone=Calendar.getInstance().getTimeZone();
		try{
			// An id TimeZone does not know comes back as GMT, and counts as invalid here.
			TimeZone probeTimeZone=TimeZone.getTimeZone(timeZone);
			if("GMT".equals(probeTimeZone.getID()) && !"GMT".equalsIgnoreCase(timeZone)){
				probeTimeZone=null;
			}
			if(probeTimeZone!=null){
				ZonedDateTime nowProbe = ZonedDateTime.now(probeTimeZone.toZoneId());
				// Five minutes past the next whole hour in the probe's zone; example: 14:37 in
				// Asia/Tokyo gives 15:05 Tokyo, which is 06:05 UTC, then shown in the server's
				// zone.
				ZonedDateTime nextHourProbe=nowProbe.truncatedTo(ChronoUnit.HOURS).plusHours(1).plusMinutes(5);
				if(isDaily){
					// Daily runs use 00:20 of the next day in the probe's zone instead.
					nextHourProbe=nowProbe.truncatedTo(ChronoUnit.DAYS).plusDays(1).plusMinutes(20);
				}
				ZonedDateTime nextHourCentral = nextHourProbe.withZoneSameInstant(centralTimeZone.toZoneId());
				millis=nextHourCentral.toInstant().toEpochMilli();
			}
		}catch(Exception e){
			logger.warning("RequestIdCleanUpTask: Exception while getting timezone diff"+timeZone);
			logger.throwing(e);
		}
		// Any invalid zone or exception leaves millis at -1, so the schedule falls back to the
		// server's own zone.
		if(millis==-1){
			logger.warning("RequestIdCleanUpTask: Invalid timezone found: "+timeZone+", So considering next hour of central timezone for schedule.");
			millis=getCurrentSetupNextSchTime(isDaily);
		}
		return millis;
	}
	
	/**
	 * Same hour and day rules as getNextSchTimeForTimeZone, applied in the server's default zone.
	 */
	private long getCurrentSetupNextSchTime(boolean isDaily){
		TimeZone centralTimeZone=Calendar.getInstance().getTimeZone();
		ZonedDateTime centralZone = ZonedDateTime.now(centralTimeZone.toZoneId());
		ZonedDateTime nextHourCentral = centralZone.truncatedTo(ChronoUnit.HOURS).plusHours(1).plusMinutes(5);
		if(isDaily){
			nextHourCentral = centralZone.truncatedTo(ChronoUnit.DAYS).plusDays(1).plusMinutes(20);
		}
		return nextHourCentral.toInstant().toEpochMilli();
	}
	
	private Map<String, Long> getNextSchTimeOfAllProbes(boolean isDaily){
		if(!NmsUtil.isOPMCentral_OR_OPMPlusCentral){
			return null;
		}
		Map<String, Long> schTime=new HashMap<>();
		for(String timeZone: timeZoneVsProbeIds.keySet()){
			schTime.put(timeZone, getNextSchTimeForTimeZone(timeZone, isDaily));
		}
		logger.info("[RequestIdCleanUpTask]: Next Schedule Time Of All Probes: "+schTime+" , isDaily: "+isDaily);
		return schTime;
	}
	
	/**
	 * Groups region names by their TIMEZONE column; on a query error whatever rows were read so
	 * far are returned, possibly an empty map.
	 */
	private Map<String, List<String>> getTimezoneVsProbeDetails(){
		if(!NmsUtil.isOPMCentral_OR_OPMPlusCentral){
			return null;
		}
		Map<String, List<String>> timeZoneVsProbeId = new HashMap<String, List<String>>();
		ResultSet rs=null;
		PreparedStatement ps = null;
		try{
			String query="select rsi.NAME,rsi.TIMEZONE from ManagedObject mo INNER JOIN RegionalServerInfo rsi on mo.NAME=rsi.NAME where TYPE='Region'";
			ps = NmsUtil.relapi.getConnection().prepareStatement(query);
			rs = ps.executeQuery();
			while(rs.next()) {
				String probeId=rs.getObject("NAME").toString();
				String timeZone=rs.getObject("TIMEZONE").toString();
				if(timeZoneVsProbeId.containsKey(timeZone)){
					timeZoneVsProbeId.get(timeZone).add(probeId);
				}
				else{
					List<String> probeIds=new ArrayList<>();
					probeIds.add(probeId);
					timeZoneVsProbeId.put(timeZone, probeIds);
				}
			}
			logger.info("[RequestIdCleanUpTask]: Timezone vs Probe Ids: "+timeZoneVsProbeId);
		}
		catch (Exception ex){
			logger.warning("Exception in getProbeTimezone method of RequestIdCleanUpTask. ");
			logger.throwing(ex);
		}
		finally{
			try { if(rs!= null){ rs.close(); }} catch(Exception e) {logger.throwing(e);}
			try { if(ps!= null){ ps.close(); }} catch(Exception e) {logger.throwing(e);}
		}
		return timeZoneVsProbeId;
	}

	@Override
	public void run() {
		// The first run creates both schedulers; scheduling this object on them later is what
		// makes the thread name checks below match.
		if(!started){
			scheduler = Scheduler.createScheduler("RequestIdHourlyCleanUpTask", 1);
			scheduler.start();
			dailyScheduler = Scheduler.createScheduler("RequestIdDailyCleanUpTask", 1);
			dailyScheduler.start();
			started=true;
		}
		// The scheduler thread name tells which cleanup this run belongs to
		String name=Thread.currentThread().getName();
		if(name.startsWith("RequestIdHourlyCleanUpTask"))
		{
			doHourlyCleanup();
		}
		else if(name.startsWith("RequestIdDailyCleanUpTask"))
		{
			doDailyCleanup();
		}
		else
		{
			// A run from any other thread, such as the initial start, does both passes, and their
			// finally blocks put each on its own scheduler.
			doHourlyCleanup();
			doDailyCleanup();
		}
	}

	public void clearCategoryWidgetsCache(String oldCategory, String newCategory){
		try {
			// Queued on the single worker so callers don't wait; an exception raised by submit,
			// for example when the 1000-job queue is full, is only logged and that clear is
			// dropped.
			cleanUpQueue.submit( () -> { OnDemandReportUtil.getInstance().clearCategoryWidgetCache(oldCategory, newCategory); });
        } catch(Exception e){
            logger.warning("Exception in clearing widget cache in RequestIdCleanUpTask.");
        	logger.throwing(e);
        }
	}
	
	public void clearOnDemandWidgetCacheAsync() {
		try {
			// Same queueing and error handling as clearCategoryWidgetsCache, clearing the whole
			// on-demand widget cache.
			cleanUpQueue.submit( () -> { OnDemandReportUtil.getInstance().clearOnDemandWidgetCache(); });
        } catch(Exception e){
            logger.warning("Exception in clearing widget cache in RequestIdCleanUpTask.");
        	logger.throwing(e);
        }
	}
}
