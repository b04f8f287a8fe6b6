/*
 * Gives report queries an extra join for availability groups that need one; only the interface
 * group has a join, so callers must treat null as no join.
 */
package com.adventnet.me.opmanager.server.availability;

/**
 * Joins for availability reports on a group of elements other than devices.
 */
public class AvailabilityQueryGenerator {

	/** Availability group of interfaces. */
	public static final int INTERFACE_GROUP = 25;

	private static final AvailabilityQueryGenerator INSTANCE = new AvailabilityQueryGenerator();

	public static AvailabilityQueryGenerator getInstance() {
		return INSTANCE;
	}

	/** The join that brings the group's elements (alias tab) to their ManagedObject rows, or null when none is needed. */
	public String getTableJoinForAvailReports(int availabilityGroupId) {
		// The join uses the alias tab and refers to MANAGEDOBJECT.NAME, so the outer query must
		// name the ManagedObject table MANAGEDOBJECT.
		return availabilityGroupId == INTERFACE_GROUP ? " INNER JOIN SNMPInterface tab ON tab.NAME=MANAGEDOBJECT.NAME" : null;
	}
}
