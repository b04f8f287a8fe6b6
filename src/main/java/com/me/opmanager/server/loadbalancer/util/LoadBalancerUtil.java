/*
 * Keeps an in-memory copy of each load balancer's virtual services (table KempVSObject) and real
 * servers (table KempRSObject), and runs the periodic polls that keep it current. cache() builds
 * the copy for a table and load balancer name on the first getter or add call that asks for it. No
 * code here rebuilds or drops a copy after that, so later changes arrive only through the add
 * methods or through callers changing the live index maps and lists the getters return. Severity
 * maps are cached once per object type in the same way, and all of this state lives in the single
 * INSTANCE.
 */
package com.me.opmanager.server.loadbalancer.util;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.util.DBQueryUtil;
import com.me.opmanager.server.loadbalancer.KempLoadBalancerConstants;
import com.me.opmanager.server.loadbalancer.KempLoadBalancerPoller;
import com.me.opmanager.server.loadbalancer.topoobject.KempRSObject;
import com.me.opmanager.server.loadbalancer.topoobject.KempVSObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The load balancers' caches and pollers. For each Kemp load balancer, its virtual services and
 * real servers are read once from the KempVSObject and KempRSObject tables into: the monitored
 * objects (MOID to last state and name), the SNMP index of every object, and the indexes of the
 * deleted and of the alert-disabled ones; the pollers keep the states current. The severity of
 * each state comes from the LBStateSeverity table. The start runs a KempLoadBalancerPoller for
 * each Kemp load balancer every KEMP_POLL_INTERVAL seconds (server parameter; 300 when unset).
 */
public class LoadBalancerUtil {

	/**
	 * The one shared instance; every caller reaches the same caches and executor through
	 * getInstance().
	 */
	private static final LoadBalancerUtil INSTANCE = new LoadBalancerUtil();

	/** The objects of one table of one load balancer. */
	private static class KempCache {
		/**
		 * Maps each MOID to a mutable map that holds the state under "vsState" or "rsState" and
		 * the name under "name". Rows whose DELETED is TRUE are left out; alert-disabled rows stay
		 * in.
		 */
		final Map<Long, Map<String, Object>> objects = new ConcurrentHashMap<>();
		/**
		 * Maps the SNMP index to the MOID for every row, deleted ones included, so an index can
		 * still be resolved when its object is no longer monitored.
		 */
		final Map<Integer, Long> indexes = new ConcurrentHashMap<>();
		/**
		 * SNMP indexes of rows whose DELETED is TRUE; each has an entry in indexes but none in
		 * objects.
		 */
		final List<Integer> deleted = new ArrayList<>();
		/**
		 * SNMP indexes of non-deleted rows whose ALERTDISABLED is TRUE; these rows also keep their
		 * entry in objects.
		 */
		final List<Integer> alertDisabled = new ArrayList<>();
	}

	/**
	 * Keyed by the table name, a colon and the load balancer name, for example "KempVSObject:lb1",
	 * so the two tables of one load balancer never share a cache.
	 */
	private final Map<String, KempCache> caches = new ConcurrentHashMap<>();
	/**
	 * Maps each object type to its state-to-severity map, filled on first request by
	 * getSeverityMap.
	 */
	private final Map<String, Map<String, Integer>> severityMaps = new ConcurrentHashMap<>();
	/**
	 * Stays null until a startKempPollers call finds at least one matching device.
	 */
	private ScheduledExecutorService pollers;

	public static LoadBalancerUtil getInstance() {
		return INSTANCE;
	}

	/** Schedules a poll of every Kemp load balancer (a device whose system object id is under Kemp's enterprise). */
	public synchronized void startKempPollers() throws SQLException {
		String interval = NmsUtil.getParameter("KEMP_POLL_INTERVAL");
		// A value such as " 600 " is trimmed and gives 600 seconds, and a missing one gives 300. A
		// non-numeric value throws NumberFormatException before anything is scheduled.
		long seconds = interval == null ? 300 : Long.parseLong(interval.trim());
		// The pattern is ENTERPRISE_OID followed by ".%", so only system object ids strictly below
		// that prefix match, not the prefix itself.
		List<Object> names = DBQueryUtil.getColumnValues("SELECT NAME FROM OpManagerObject WHERE SYSOID LIKE ?", KempLoadBalancerConstants.ENTERPRISE_OID + ".%");
		// When no device matches, no executor is created and the loop below has nothing to
		// schedule.
		if (pollers == null && !names.isEmpty()) {
			// One thread serves every load balancer, so polls run one after another and never in
			// parallel. As a daemon thread it does not keep the JVM alive.
			pollers = Executors.newScheduledThreadPool(1, task -> {
				Thread thread = new Thread(task, "KempLoadBalancerPoller");
				thread.setDaemon(true);
				return thread;
			});
		}
		for (Object name : names) {
			// An initial delay of 0 runs the first poll at once. A poll that runs past the
			// interval delays the next run instead of overlapping it.
			pollers.scheduleAtFixedRate(() -> poll((String) name), 0, seconds, TimeUnit.SECONDS);
			OpManagerLogger.LBOUT.log("LoadBalancerUtil.startKempPollers:: polling " + name + " every " + seconds + " s", 1);
		}
	}

	private void poll(String lbName) {
		try {
			// The topology object is looked up by name on every run, so each poll works on the
			// current object for that name.
			new KempLoadBalancerPoller((OpManagerObject) ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(lbName)).run();
		} catch (Exception e) {
			OpManagerLogger.LBERR.log("LoadBalancerUtil.poll:: poll of " + lbName + " failed: " + e, 1);
		}
	}

	/** MOID to {"vsState", "name"} of the load balancer's monitored virtual services; a copy the caller may change. */
	public Map<Long, Map<String, Object>> getKempVSFromCache(String lbName) throws SQLException {
		// Only the outer map is copied. The inner state maps are the cache's own, so changing one
		// of them changes the cache.
		return new HashMap<>(cache("KempVSObject", lbName).objects);
	}

	/** SNMP index to MOID of every virtual service of the load balancer. */
	public Map<Integer, Long> getKempVsIndexFromCache(String lbName) throws SQLException {
		// Returns the live map, not a copy; changes made by the caller go straight into the cache.
		return cache("KempVSObject", lbName).indexes;
	}

	public List<Integer> getKempVsIndexFromDeletedCache(String lbName) throws SQLException {
		return cache("KempVSObject", lbName).deleted;
	}

	public List<Integer> getKempUnmanagedVsIndexFromCache(String lbName) throws SQLException {
		return cache("KempVSObject", lbName).alertDisabled;
	}

	public void addKempVsToCache(String lbName, KempVSObject vs) throws SQLException {
		// Adds or replaces the entry under the object's MOID without touching indexes, deleted or
		// alertDisabled. Map.of throws NullPointerException if the state or the name is null, and
		// the HashMap wrapper keeps the stored map mutable.
		cache("KempVSObject", lbName).objects.put(vs.getMoID(), new HashMap<>(Map.of("vsState", vs.getVsState(), "name", vs.getName())));
	}

	/** MOID to {"rsState", "name"} of the load balancer's monitored real servers; a copy the caller may change. */
	public Map<Long, Map<String, Object>> getKempRsFromCache(String lbName) throws SQLException {
		return new HashMap<>(cache("KempRSObject", lbName).objects);
	}

	public Map<Integer, Long> getKempRsIndexFromCache(String lbName) throws SQLException {
		return cache("KempRSObject", lbName).indexes;
	}

	public List<Integer> getKempRsIndexFromDeletedCache(String lbName) throws SQLException {
		return cache("KempRSObject", lbName).deleted;
	}

	public List<Integer> getKempUnmanagedRsIndex(String lbName) throws SQLException {
		return cache("KempRSObject", lbName).alertDisabled;
	}

	public void addKempRsToCache(String lbName, KempRSObject rs) throws SQLException {
		// Works like addKempVsToCache but stores the state under "rsState" in the real-server
		// cache.
		cache("KempRSObject", lbName).objects.put(rs.getMoID(), new HashMap<>(Map.of("rsState", rs.getRsState(), "name", rs.getName())));
	}

	/** The alarm severity of each state (as decimal text) of an object type, e.g. "KempVirtualService". */
	public Map<String, Integer> getSeverityMap(String objectType) throws SQLException {
		Map<String, Integer> severities = severityMaps.get(objectType);
		// The first call for an object type reads the table and caches the result, even an empty
		// one. Later calls return that same map and do not see later table changes.
		if (severities == null) {
			severities = new HashMap<>();
			for (Object[] row : DBQueryUtil.getRows("SELECT STATE, SEVERITY FROM LBStateSeverity WHERE OBJECTTYPE = ?", objectType)) {
				// States are keyed by their text form: a STATE of 2 is stored under "2", so
				// lookups must use the decimal string.
				severities.put(String.valueOf(row[0]), (Integer) row[1]);
			}
			severityMaps.put(objectType, severities);
		}
		return severities;
	}

	/** The cache of the table's objects of the load balancer, read on first use. */
	private KempCache cache(String table, String lbName) throws SQLException {
		KempCache cache = caches.get(table + ":" + lbName);
		if (cache == null) {
			cache = new KempCache();
			// Any table other than KempVSObject reads the rsState column.
			String state = "KempVSObject".equals(table) ? "vsState" : "rsState";
			// Each row carries MOID, name, SNMP index, state, ALERTDISABLED and DELETED, in that
			// order. Rows are matched to ManagedObject by NAME and limited to the given load
			// balancer.
			for (Object[] row : DBQueryUtil.getRows("SELECT mo.MOID, mo.NAME, k.SNMPINDEX, k." + state + ", k.ALERTDISABLED, k.DELETED FROM ManagedObject mo INNER JOIN " + table
					+ " k ON k.NAME = mo.NAME WHERE k.LBNAME = ?", lbName)) {
				Long moid = (Long) row[0];
				Integer index = (Integer) row[2];
				cache.indexes.put(index, moid);
				// A deleted row is recorded by index only; continue skips both the objects map and
				// the alert-disabled check.
				if (Boolean.TRUE.equals(row[5])) {
					cache.deleted.add(index);
					continue;
				}
				// A null state is stored as NOT_RESPONDING, so cached states are never null. A
				// null name would still make Map.of throw.
				cache.objects.put(moid, new HashMap<>(Map.of(state, row[3] == null ? KempLoadBalancerConstants.NOT_RESPONDING : row[3], "name", row[1])));
				if (Boolean.TRUE.equals(row[4])) {
					cache.alertDisabled.add(index);
				}
			}
			// If two threads build the same cache at once, putIfAbsent keeps whichever was stored
			// first.
			caches.putIfAbsent(table + ":" + lbName, cache);
		}
		// Reading the map again makes both threads return the stored cache, so no caller keeps a
		// copy that was discarded.
		return caches.get(table + ":" + lbName);
	}
}
