/*
 * Gives this probe its own block of database keys, worked out from the probe id in the server
 * parameters.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.SQLException;

/**
 * A probe's link to its central server; the probe's id is the server parameter PROBE_ID. A probe's
 * generated keys lie in a range of its own, so the rows it sends keep their keys on central.
 */
public class NOCServerCommAPI {

	private static final NOCServerCommAPI INSTANCE = new NOCServerCommAPI();

	public static NOCServerCommAPI getInstance() {
		return INSTANCE;
	}

	/** This probe's id, or -1 when none is set. */
	public long getProbeID() {
		String probeId = NmsUtil.getParameter("PROBE_ID");
		return probeId == null ? -1 : Long.parseLong(probeId.trim());
	}

	/**
	 * Moves every sequence of the database that is still below PROBE_ID × 10^9 up to it; the start
	 * of a probe calls it.
	 */
	public void useProbeKeyRange() throws SQLException {
		long start = getProbeID() * 1_000_000_000L;
		// Example: probe 3 gives 3,000,000,000. A sequence at 5,200 is set to it, and one already
		// past it stays as it is. One whose max_value is 2,147,483,647 is skipped, so a second
		// call changes nothing.
		DBQueryUtil.getRows("SELECT setval(format('%I', sequencename)::regclass, ?) FROM pg_sequences WHERE schemaname = current_schema() AND COALESCE(last_value, 0) < ? AND max_value > ?", start, start, start);
	}
}
