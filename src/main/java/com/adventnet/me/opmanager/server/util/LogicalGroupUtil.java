package com.adventnet.me.opmanager.server.util;

/**
 * Logical groups: a group is a ManagedObject of type "LogicalGroup" with a LogicalGroup row (its
 * group type) and one LogicalGroupMembers row per member MOID.
 */
public class LogicalGroupUtil {

	private static final LogicalGroupUtil INSTANCE = new LogicalGroupUtil();

	public static LogicalGroupUtil getInstance() {
		return INSTANCE;
	}
}
