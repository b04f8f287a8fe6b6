/*
 * Reconciles one poll's orchestrator alarms with those already raised. handleAlarms passes new
 * alarms to SDWANUtil.raise, and sends raised alarms that are missing from the response to
 * clearAlarm. The device name comes from SDWANDBHandler, and the entity from SDWANUtil when the
 * caller gives none.
 */
package com.calvodex.opmanager.server.sdwan;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns what an SD-WAN discovery or alarm run collected into the server's own records; for alarms,
 * events through the fault pipeline.
 */
public class SDWANDiscoveryHandler {

	private static final SDWANDiscoveryHandler INSTANCE = new SDWANDiscoveryHandler();

	public static SDWANDiscoveryHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Raises the orchestrator's active alarms that occurred after the last poll (each on its device,
	 * or on the entity when it names no device) and clears the entity's alarms that are no longer
	 * active. alarms holds responseData (rule_name_display, entry_time, message, deviceID, id of
	 * each), sdwanID and lastPolledTime; the entity is looked up when null is given.
	 */
	public void handleAlarms(SDWANEntity entity, HashMap alarms) throws Exception {
		// No data or no sdwanID means nothing to do, so nothing is raised or cleared.
		if (alarms == null || alarms.get("sdwanID") == null) {
			return;
		}
		long sdwanID = (Long) alarms.get("sdwanID");
		// -1 when there was no earlier poll, so every alarm with an entry_time of 0 or more is
		// raised.
		long lastPolledTime = alarms.get("lastPolledTime") == null ? -1 : (Long) alarms.get("lastPolledTime");
		if (entity == null) {
			entity = SDWANUtil.getInstance().getSDWANEntity(sdwanID);
		}
		String alarmCode = SDWANConstants.ALARM_CODE + sdwanID;
		Set<String> active = new HashSet<>();
		for (Map alarm : (List<Map>) alarms.get("responseData")) {
			// Every alarm in the response counts as active, even one skipped below as old, so it
			// is not cleared; e.g. id 123 on SD-WAN 7 gives "SDWAN_ALARM_7_123".
			String alarmEntity = alarmCode + "_" + alarm.get("id");
			active.add(alarmEntity);
			Object entryTime = alarm.get("entry_time");
			// An alarm without entry_time is always raised; e.g. with lastPolledTime 1000,
			// entry_time 1000 is skipped and 1001 is raised.
			if (entryTime != null && ((Number) entryTime).longValue() <= lastPolledTime) {
				continue;
			}
			String deviceID = (String) alarm.get("deviceID");
			// An alarm without a deviceID, or with one the SD-WAN does not know, is raised on the
			// entity's name.
			String source = deviceID == null ? null : SDWANDBHandler.getInstance().getDeviceName(sdwanID, deviceID);
			SDWANUtil.getInstance().raise(source == null ? entity.getName() : source, alarmEntity, alarmCode, (String) alarm.get("rule_name_display"),
					SDWANConstants.ALARM_SEVERITY, (String) alarm.get("message"));
		}
		for (Object[] raised : SDWANUtil.getInstance().getRaisedAlarms(alarmCode)) {
			// raised[0] is compared with the entity keys built above, so an empty responseData
			// clears every raised alarm of this SD-WAN.
			if (!active.contains(raised[0])) {
				SDWANUtil.getInstance().clearAlarm(raised);
			}
		}
	}
}
