/*
 * Stand-in for the framework's collected-values holder (not served by any registry): the values
 * one poll collected, each for a polled data and an instance, which StoreData writes.
 */
package com.adventnet.nms.poll;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class CollectedInfo {

	/** One collected value. */
	static final class Value {
		final PolledData pd;
		final String instance;
		final double value;
		final long time = System.currentTimeMillis();

		Value(PolledData pd, String instance, double value) {
			this.pd = pd;
			this.instance = instance;
			this.value = value;
		}
	}

	final List<Value> values = new ArrayList<>();
	private String agent;

	/** The agent the values that follow were collected from. */
	public void setAgent(String agent) {
		this.agent = agent;
	}

	/** Adds a value; one without polled data has nowhere to be stored and is left out. */
	public void setValue(PolledData pd, long value, String instance) {
		setValue(pd, (double) value, instance);
	}

	public void setValue(PolledData pd, double value, String instance) {
		if (pd != null) {
			values.add(new Value(pd, instance, value));
		}
	}

	/** The polled data that values were collected for. */
	public List<PolledData> getAllPolledData() {
		LinkedHashSet<PolledData> pds = new LinkedHashSet<>();
		values.forEach(value -> pds.add(value.pd));
		return new ArrayList<>(pds);
	}
}
