/*
 * Names the application values as enum constants, and OPM is the only one.
 */
package com.adventnet.me.opmanager.service.tpiservice.constants;

/**
 * Names of the relationship data: the applications whose elements are related (table
 * ElementRelationship, column APPLICATION).
 */
public class RDBConstants {

	public enum ITOMApplication {
		OPM
	}
}
