package com.adventnet.me.opmanager.server.report;

/**
 * Report limits.
 */
public class ReportConstants {

	/** A report whose range spans more dated tables than this first copies them into a temporary table. */
	public static int maxDynamicTableCount = 7;
}
