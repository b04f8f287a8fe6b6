/*
 * Filled by AvailRepGenerator.constructTimeQuery: tablesList is oldest first, and endTime is
 * exclusive for daily ranges.
 */
package com.adventnet.me.opmanager.server.availability;

import java.util.Date;
import java.util.List;

/**
 * The availability tables chosen for a report range, and the range aligned to their rows.
 */
public class TimeObject {

	public List<String> tablesList;
	public Date startTime;
	public Date endTime;
}
