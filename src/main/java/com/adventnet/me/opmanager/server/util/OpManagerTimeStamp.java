/*
 * Adds nothing to java.sql.Timestamp beyond a constructor that takes epoch milliseconds.
 */
package com.adventnet.me.opmanager.server.util;

import java.sql.Timestamp;

/**
 * A timestamp made from epoch milliseconds.
 */
public class OpManagerTimeStamp extends Timestamp {

	public OpManagerTimeStamp(long time) {
		super(time);
	}
}
