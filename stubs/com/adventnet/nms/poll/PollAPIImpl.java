/*
 * Stand-in for the framework's poll engine (not served by any registry). Reads the PolledData
 * table; start() runs, for each active polled data with a period whose group has a poller, one
 * poller made for it, now and then every period seconds, on the scheduler "PollEngine"
 * (threads from the server parameter PollEngine_THREADS, 4 when unset).
 */
package com.adventnet.nms.poll;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.management.transaction.ConnectionPool;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PollAPIImpl implements PollAPI {

	private static final Logger LOGGER = Logger.getLogger(PollAPIImpl.class.getName());
	private static final String COLUMNS = "SELECT ID, NAME, AGENT, OID, POLICYNAME, GROUPNAME, PERIOD, LASTTIMEVALUE, TIMEVAL FROM PolledData";

	private final Map<String, Function<PolledData, Runnable>> pollers = new ConcurrentHashMap<>();

	/** Polls the polled data of the group with pollers the factory makes. */
	public void addPoller(String groupName, Function<PolledData, Runnable> poller) {
		pollers.put(groupName, poller);
	}

	public void start() throws SQLException {
		int threads = Scheduler.getNoOfThreadsSpecified("PollEngine");
		Scheduler scheduler = Scheduler.createScheduler("PollEngine", threads == -1 ? 4 : threads);
		scheduler.start();
		for (PolledData pd : read(COLUMNS + " WHERE ACTIVE AND PERIOD > 0 ORDER BY ID")) {
			Function<PolledData, Runnable> factory = pollers.get(String.valueOf(pd.getGroupName()));
			if (factory != null) {
				Runnable poller = factory.apply(pd);
				scheduler.scheduleTask(new Runnable() {
					public void run() {
						try {
							poller.run();
						} catch (RuntimeException e) {
							LOGGER.log(Level.WARNING, "Poll of " + pd + " failed", e);
						}
						scheduler.scheduleTask(this, System.currentTimeMillis() + pd.getPeriod() * 1000L);
					}
				}, System.currentTimeMillis());
			}
		}
	}

	public PolledData getPolledData(String key) throws SQLException {
		String[] parts = key.split("\t", -1);
		List<PolledData> pds = read(COLUMNS + " WHERE NAME = ? AND LOWER(AGENT) = ? AND OID = ?", parts[0], parts[1], parts[2]);
		return pds.isEmpty() ? null : pds.get(0);
	}

	public void modifyPoll(PolledData pd, boolean notify) throws SQLException {
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement("UPDATE PolledData SET LASTTIMEVALUE = ?, TIMEVAL = ? WHERE ID = ?")) {
				ps.setLong(1, pd.getLastTimeValue());
				ps.setLong(2, pd.getTimeVal());
				ps.setLong(3, pd.getId());
				ps.executeUpdate();
			}
		}
	}

	private static List<PolledData> read(String sql, Object... params) throws SQLException {
		List<PolledData> pds = new ArrayList<>();
		for (Object[] row : DBQueryUtil.getRows(sql, params)) {
			pds.add(new PolledData((Long) row[0], (String) row[1], (String) row[2], (String) row[3], (String) row[4], (String) row[5],
					(Integer) row[6], (Long) row[7], (Long) row[8]));
		}
		return pds;
	}
}
