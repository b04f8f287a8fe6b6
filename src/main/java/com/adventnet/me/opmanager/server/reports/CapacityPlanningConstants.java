/*
 * Groups the capacity-planning report types into device keys and interface keys.
 */
package com.adventnet.me.opmanager.server.reports;

import java.util.Arrays;
import java.util.Collection;

/**
 * The capacity-planning report types: those read from device statistics and those read from
 * interface traffic totals.
 */
public class CapacityPlanningConstants {

	/**
	 * Arrays.asList gives fixed-size lists, so add or remove on these constants throws
	 * UnsupportedOperationException.
	 */
	public static final Collection<String> DEVICE_KEYS = Arrays.asList("CPUUtilization", "MemoryUtilization", "DiskUtilization");
	public static final Collection<String> INTERFACE_KEYS = Arrays.asList("InTraffic", "OutTraffic", "InterfaceUtilization");
}
