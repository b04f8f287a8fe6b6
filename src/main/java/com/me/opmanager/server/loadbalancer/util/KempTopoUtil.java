/*
 * Marks Kemp virtual services and real servers that a poll did not report. Both public checks pass
 * one generic routine the type name, event prefix, state texts and state accessors. That routine
 * updates each object in memory, adds it to the caller's modified list and may raise an event;
 * writing to topology is left to the caller, as updateRsMO does for real servers. notResponding,
 * shared by both kinds, makes each object handled once until its entry is cleared.
 */
package com.me.opmanager.server.loadbalancer.util;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.fault.alarmsuppression.SuppressAlarmDBUtil;
import com.me.opmanager.server.loadbalancer.KempLoadBalancerConstants;
import com.me.opmanager.server.loadbalancer.topoobject.KempRSObject;
import com.me.opmanager.server.loadbalancer.topoobject.KempTopoObject;
import com.me.opmanager.server.loadbalancer.topoobject.KempVSObject;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ObjIntConsumer;
import java.util.function.ToIntFunction;

/**
 * Topology upkeep of the Kemp load balancers' virtual services and real servers. A service or
 * server the load balancer stops reporting is not responding: on the first poll that misses it,
 * it is marked so (state NOT_RESPONDING, with that state's severity) and its state-change event
 * is raised as the poller raises one; the entry kept for it from then on ends when it is reported
 * again.
 */
public class KempTopoUtil {

	private static final KempTopoUtil INSTANCE = new KempTopoUtil();

	/** MOID to the time the object was first missed. */
	private final Map<Long, Long> notResponding = new ConcurrentHashMap<>();

	public static KempTopoUtil getInstance() {
		return INSTANCE;
	}

	public void removeNotReponseStateEntries(Long moId) {
		// Clearing the entry lets the next miss of the object mark it and raise its event again.
		notResponding.remove(moId);
	}

	/** Marks the virtual services the walk did not report (MOID to {"vsState", "name"}) and adds the changed ones to modified. */
	public void checkNotRespondingStateForVS(Map<Long, Map<String, Object>> unreported, List<KempVSObject> modified) throws Exception {
		check(unreported, modified, "KempVirtualService", "KEMP_VS", KempLoadBalancerConstants.VS_STATEMAP, KempVSObject::getVsState, KempVSObject::setVsState);
	}

	/** Marks the real servers the walk did not report (MOID to {"rsState", "name"}) and adds the changed ones to modified. */
	public void checkNotRespondingStateForRs(Map<Long, Map<String, Object>> unreported, List<KempRSObject> modified) throws Exception {
		check(unreported, modified, "KempRealServer", "KEMP_RS", KempLoadBalancerConstants.RS_STATEMAP, KempRSObject::getRsState, KempRSObject::setRsState);
	}

	/** Writes the real servers to topology and to the load balancer's cache. */
	public void updateRsMO(String lbName, List<KempRSObject> list) throws Exception {
		for (KempRSObject rs : list) {
			topoAPI().updateObject(rs);
			// Each server is written to topology before it is cached under the load balancer's
			// name.
			LoadBalancerUtil.getInstance().addKempRsToCache(lbName, rs);
		}
	}

	private <T extends KempTopoObject> void check(Map<Long, Map<String, Object>> unreported, List<T> modified, String objectType, String prefix, Map<Integer, String> stateText,
			ToIntFunction<T> getState, ObjIntConsumer<T> setState) throws Exception {
		LoadBalancerUtil util = LoadBalancerUtil.getInstance();
		for (Map.Entry<Long, Map<String, Object>> entry : unreported.entrySet()) {
			// putIfAbsent is atomic, so among concurrent polls only one handles a first miss. The
			// entry is stored even when the object is skipped below, so it is not looked at again
			// until cleared.
			if (notResponding.putIfAbsent(entry.getKey(), System.currentTimeMillis()) != null) {
				continue;
			}
			@SuppressWarnings("unchecked")
			T object = (T) topoAPI().getByName((String) entry.getValue().get("name"));
			// An object gone from topology, or already marked not responding, is left alone.
			if (object == null || !object.getResponseState()) {
				continue;
			}
			// Read before setState, so the event text can name the state the object left.
			int oldState = getState.applyAsInt(object);
			// The severity for state 0 is looked up under the text key "0"; e.g. severity 1 then
			// gives topology state 2 through MOSTATUS_VS_MOSTATE.
			int status = util.getSeverityMap(objectType).get(String.valueOf(KempLoadBalancerConstants.NOT_RESPONDING));
			object.setResponseState(false);
			setState.accept(object, KempLoadBalancerConstants.NOT_RESPONDING);
			object.setStatus(status);
			object.setState(KempLoadBalancerConstants.MOSTATUS_VS_MOSTATE.get(status));
			modified.add(object);
			OpManagerLogger.LBOUT.log("KempTopoUtil.check:: " + object.getDisplayName() + " of " + object.getLbName() + " is not responding", 1);
			OpManagerObject lb = (OpManagerObject) topoAPI().getByName(object.getLbName());
			// The prefix decides the kind: "KEMP_VS" picks the virtual-service lists and texts,
			// and anything else picks the real-server ones.
			boolean vs = "KEMP_VS".equals(prefix);
			List<Integer> alertDisabled = vs ? util.getKempUnmanagedVsIndexFromCache(lb.getName()) : util.getKempUnmanagedRsIndex(lb.getName());
			// An event is raised only when the load balancer's device is not suppressed, the
			// object's index is not among the unmanaged ones, and the default alarm rule for the
			// prefix's state is managed.
			if (!SuppressAlarmDBUtil.isElementInSuppressionState(lb.getName(), "Devices") && !alertDisabled.contains(object.getSnmpIndex())
					&& EventMgr.emgr.getDefAlarmRule(prefix + "_STATE", lb.getName()).getManage()) {
				Event event = new Event();
				event.setSource(lb.getName());
				event.setDisplayName(lb.getDisplayName());
				event.setCategory(lb.getCategory());
				event.setSeverity(status);
				// Entity and alarm code carry the prefix and MOID, e.g. KEMP_VS_42 and
				// KEMP_VS_STATE_42 for MOID 42, so each object's state alarm stays separate.
				event.setEntity(prefix + "_" + object.getMoID());
				event.setText(MessageFormat.format(NmsUtil.GetString(vs ? "webclient.kemp.vs.status.changed" : "webclient.kemp.rs.status.changed"), object.getDisplayName(),
						stateText.get(oldState), stateText.get(KempLoadBalancerConstants.NOT_RESPONDING)));
				event.setAlarmCode(prefix + "_STATE_" + object.getMoID());
				event.setEventType(vs ? "Kemp Virtual Service State Change" : "Kemp Real Server State Change");
				EventMgr.emgr.addEvent(event);
			}
		}
	}

	private static TopoAPI topoAPI() {
		return (TopoAPI) NmsUtil.getAPI("TopoAPI");
	}
}
