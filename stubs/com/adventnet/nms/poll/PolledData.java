/*
 * Stand-in for the framework's polled data (not served by any registry): one row of the
 * PolledData table, the definition of one polled value (name, agent, OID, policy, group, period)
 * and its poll times.
 */
package com.adventnet.nms.poll;

public class PolledData {

	private long id;
	private String name;
	private String agent;
	private String oid;
	private String policyName;
	private String groupName;
	private int period;
	private long lastTimeValue;
	private long timeVal;

	PolledData(long id, String name, String agent, String oid, String policyName, String groupName, int period, long lastTimeValue, long timeVal) {
		this.id = id;
		this.name = name;
		this.agent = agent;
		this.oid = oid;
		this.policyName = policyName;
		this.groupName = groupName;
		this.period = period;
		this.lastTimeValue = lastTimeValue;
		this.timeVal = timeVal;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAgent() {
		return agent;
	}

	public String getOID() {
		return oid;
	}

	public String getPolicyName() {
		return policyName;
	}

	public String getGroupName() {
		return groupName;
	}

	/** Seconds between two polls. */
	public int getPeriod() {
		return period;
	}

	public long getLastTimeValue() {
		return lastTimeValue;
	}

	public void setLastTimeValue(long lastTimeValue) {
		this.lastTimeValue = lastTimeValue;
	}

	/** When the next poll is due (epoch ms). */
	public long getTimeVal() {
		return timeVal;
	}

	public void setTimeVal(long timeVal) {
		this.timeVal = timeVal;
	}

	@Override
	public String toString() {
		return name + "\t" + agent + "\t" + oid;
	}
}
