/* Stand-in for the framework's poll API (not served by any registry); the start registers PollAPIImpl under "PollAPI". */
package com.adventnet.nms.poll;

public interface PollAPI {

	/** The polled data of the key "name TAB agent (lower case) TAB OID", or null. */
	PolledData getPolledData(String key) throws Exception;

	/** Stores the poll times of the polled data. */
	void modifyPoll(PolledData pd, boolean notify) throws Exception;
}
