/*
 * run is the only entry point. On each pass it rebuilds the builder and apiMap, so changed
 * credentials or containers take effect. It stops before processRequest when login does not return
 * "success", and in that case logout is not called. Subclasses supply login, logout, the agent
 * address, the credentials, preProcessAPI and processResponse. The map that processResponse
 * returns lands in resultObj, which saveData flattens into colInfo and stores.
 */
package com.calvodex.opmanager.server.restapi;

import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The poll of one PolledData over a REST API, run by the poll engine at the PolledData's period:
 * builds the connection (getPollUsing and getRESTAPICredentialDetails of the agent), finds the
 * call (the device type's container's API named by the PolledData's OID, or else the
 * RESTAPIMonitor row of its policy), logs in, runs the call (preProcessAPI, executeAPI,
 * processResponse), stores the values of resultObj with saveData and logs out.
 */
public abstract class RESTAPIPoll implements Runnable {

	protected PolledData pd;
	/** The REST API device type of the poll. */
	protected String type;
	protected RESTAPIInstanceBuilder builder;
	/**
	 * Cleared before each login, and left null when processResponse returns null.
	 */
	protected Map<String, RESTAPIResult> resultObj;
	/**
	 * Kept for the life of this poll object; saveData fills it before each StoreData.
	 */
	protected CollectedInfo colInfo = new CollectedInfo();
	/** The poll's call, by PolledData id. */
	protected Map<Long, RESTAPIObject> apiMap = new LinkedHashMap<>();
	/** The calls the container runs on behalf of the poll's call ("CategoryPollers" of a status poll). */
	protected Map<String, List<RESTAPIObject>> childAPIMap = new HashMap<>();

	protected RESTAPIPoll(PolledData pd) {
		this.pd = pd;
		this.type = pd.getGroupName();
	}

	public abstract String login() throws Exception;

	public abstract boolean logout() throws Exception;

	/** The address of the REST API server that serves the report server (the polled agent). */
	public abstract String getPollUsing(String reportServer) throws Exception;

	public abstract Map<String, Object> getRESTAPICredentialDetails(String reportServer, String groupName) throws Exception;

	protected abstract void preProcessAPI(RESTAPIObject restAPIObj, PolledData pd);

	protected abstract Map<String, RESTAPIResult> processResponse(RESTAPIObject restAPIObj, String responseContent);

	@Override
	public void run() {
		try {
			// Built fresh on every run from the agent's current credential details.
			builder = createBuilder();
			loadAPIs();
			// Cleared so that a result from an earlier run is never saved again.
			resultObj = null;
			String loginMessage = login();
			// equalsIgnoreCase is false for null, so a null login message also skips the poll.
			if (!"success".equalsIgnoreCase(loginMessage)) {
				RESTAPILogger.critical("REST API poll of " + pd + " skipped: login " + loginMessage);
				return;
			}
			processRequest();
			// A null result means a re-run after a new login has stored the data already.
			if (resultObj != null) {
				saveData();
			}
			logout();
		} catch (Exception e) {
			// Any exception, from building the connection through logout, is logged and ends the
			// run; logout is not called when the failure comes before it.
			RESTAPILogger.error("REST API poll of " + pd + " failed", e);
		}
	}

	private RESTAPIInstanceBuilder createBuilder() throws Exception {
		Map<String, Object> credential = getRESTAPICredentialDetails(pd.getAgent(), pd.getGroupName());
		Map<String, String> connectionProps = new HashMap<>();
		connectionProps.put("host", getPollUsing(pd.getAgent()));
		// String.valueOf gives "null" for a missing port or protocol, and that text then ends up
		// in connectUrl.
		connectionProps.put("port", String.valueOf(credential.get("port")));
		connectionProps.put("protocol", String.valueOf(credential.get("protocol")));
		connectionProps.put("apiDeviceType", type);
		Map<String, String> authParams = new HashMap<>();
		// Only an authType of "RESTAPIBasicAuthorization" selects the user name and password; any
		// other or missing authType sends the API key.
		if ("RESTAPIBasicAuthorization".equals(credential.get("authType"))) {
			authParams.put("userName", String.valueOf(credential.get("userName")));
			authParams.put("password", String.valueOf(credential.get("password")));
			authParams.put("authType", "RESTAPIUserAuth");
		} else {
			authParams.put("apiKey", String.valueOf(credential.get("apiKey")));
			authParams.put("authType", "RESTAPIKeyAuth");
		}
		authParams.put("timeout", String.valueOf(credential.get("timeout")));
		// The PolledData's OID becomes discoveryType; Map.of rejects null, so a null OID throws
		// here, and the HashMap copy leaves apiAddnlProps mutable.
		return RESTAPIHandler.getInstance().createInstanceBuilder(connectionProps, authParams, new HashMap<>(Map.of("discoveryType", pd.getOID())));
	}

	private void loadAPIs() throws Exception {
		apiMap.clear();
		// Replaced instead of cleared, because after a run it may be the very map a container
		// returned.
		childAPIMap = new HashMap<>();
		RESTAPIObject restAPIObj = null;
		String containerName = RESTAPIConstants.getContainer(type);
		if (containerName != null) {
			// The container gets the OID as its String constructor argument, and the call
			// registered under the OID as its name is taken.
			RESTAPIContainer container = (RESTAPIContainer) Class.forName(containerName).getDeclaredConstructor(String.class).newInstance(pd.getOID());
			restAPIObj = container.getAPIs().get(pd.getOID());
			childAPIMap = container.getChildAPIs();
		}
		if (restAPIObj == null) {
			// Falls back to the policy's monitor row; when several rows match, only the first is
			// used, and no row at all ends the run with an exception.
			List<Object[]> monitor = DBQueryUtil.getRows("SELECT URL, METHOD FROM RESTAPIMonitor WHERE POLICYNAME = ?", pd.getPolicyName());
			if (monitor.isEmpty()) {
				throw new Exception("No REST API call for " + pd);
			}
			restAPIObj = new RESTAPIObject(pd.getPolicyName(), (String) monitor.get(0)[0], (String) monitor.get(0)[1]);
			restAPIObj.apiGroup = pd.getGroupName();
		}
		// apiMap always ends with exactly one entry, keyed by the PolledData id.
		apiMap.put(pd.getId(), restAPIObj);
	}

	/** Runs the poll's call and keeps what processResponse returns in resultObj. */
	public void processRequest() throws Exception {
		for (RESTAPIObject restAPIObj : apiMap.values()) {
			preProcessAPI(restAPIObj, pd);
			// Each call overwrites resultObj, so only the last call's result is kept; a failed
			// call gives processResponse null content.
			resultObj = processResponse(restAPIObj, executeAPI(restAPIObj));
		}
	}

	protected String executeAPI(RESTAPIObject restAPIObj) {
		return RESTAPIExecutor.getInstance().execute(restAPIObj, builder);
	}

	/** Stores each value of resultObj under the poll's PolledData and moves its poll times on. */
	protected boolean saveData() {
		try {
			if (resultObj != null) {
				for (RESTAPIResult result : resultObj.values()) {
					// dataMap is read as object name to instance to value, and every value goes
					// through Number.doubleValue whatever the result's dataType, e.g. a Long 42 is
					// stored as 42.0.
					for (Map.Entry<String, Map<String, Object>> object : ((Map<String, Map<String, Object>>) result.dataMap).entrySet()) {
						// The object name is set as colInfo's agent before that object's instances
						// are stored.
						colInfo.setAgent(object.getKey());
						for (Map.Entry<String, Object> instance : object.getValue().entrySet()) {
							// A value that is not a Number throws ClassCastException, which skips
							// StoreData and the time update and makes saveData return false.
							colInfo.setValue(pd, ((Number) instance.getValue()).doubleValue(), instance.getKey());
						}
					}
				}
			}
			// Runs even when resultObj is null, storing whatever colInfo already holds.
			new StoreData(colInfo);
			long now = System.currentTimeMillis();
			pd.setLastTimeValue(now);
			// The next poll time is now plus the period in seconds, e.g. a period of 300 gives now
			// + 300000 ms.
			pd.setTimeVal(now + pd.getPeriod() * 1000L);
			((PollAPI) NmsUtil.getAPI("PollAPI")).modifyPoll(pd, false);
			return true;
		} catch (Exception e) {
			RESTAPILogger.error("Cannot store the values of " + pd, e);
			return false;
		}
	}
}
