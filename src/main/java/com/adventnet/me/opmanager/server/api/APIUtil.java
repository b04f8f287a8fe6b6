/*
 * Gives the API handlers one shared instance for reading the caller and device data and for
 * turning maps, lists and properties into JSON strings. The caller comes from the Properties that
 * APIThreadLocal holds for the current thread: getUserId reads its USERID, and getUserLocale looks
 * that id up in Users. Device monitors are read in one query over PolledData, GRAPHTOPOLLMAP and
 * GraphDetails, with each row's latest value taken from whichever of the given raw tables exist.
 * Both public monitor methods feed getMonitors, which returns its list under the single key
 * "monitors".
 */
package com.adventnet.me.opmanager.server.api;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers shared by the API handlers: the calling user and their locale, device lookups and a
 * device's performance monitors with their latest values, and the JSON forms of maps, lists and
 * properties.
 */
public class APIUtil {

	/**
	 * Single shared instance; the class keeps no state of its own, so handlers such as
	 * DefaultAPIHandler can hold it for the life of the server.
	 */
	private static final APIUtil INSTANCE = new APIUtil();

	public static APIUtil getInstance() {
		return INSTANCE;
	}

	/** The id of the user whose request runs on this thread, or -1 outside a request. */
	public long getUserId() {
		// A null value means no request is running on this thread, and the -1 result signals that
		// to getUserLocale and other callers.
		Properties caller = (Properties) APIThreadLocal.get();
		return caller == null ? -1 : (Long) caller.get("USERID");
	}

	/** The locale of the calling user (column LOCALE of Users), such as en_US; en_US outside a request. */
	public String getUserLocale() {
		Object locale = null;
		try {
			// The id -1 skips the query; a user with no row, or with a null LOCALE, also yields
			// null here and so falls back to en_US below.
			locale = getUserId() == -1 ? null : DBQueryUtil.getFirstValue("SELECT LOCALE FROM Users WHERE USERID = ?", getUserId());
		} catch (SQLException e) {
			// A database failure is rethrown unchecked, so callers see the failure instead of
			// quietly getting the default locale.
			throw new IllegalStateException("Cannot read the locale of user " + getUserId(), e);
		}
		return locale == null ? Locale.US.toString() : (String) locale;
	}

	/** The device of that name, or null when there is none. */
	public OpManagerObject getMO(String moName) throws Exception {
		// Any object of that name that is not an OpManagerObject is reported as null, the same as
		// an unknown name.
		ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(moName);
		return mo instanceof OpManagerObject ? (OpManagerObject) mo : null;
	}

	/** True when the device is monitored through an installed agent (it has an AgentObject row). */
	public boolean isAgentMonitoredDevice(String deviceName) throws SQLException {
		// Any row with that NAME counts, since the selected constant only tests that a row is
		// present; duplicate rows change nothing.
		return DBQueryUtil.getFirstValue("SELECT 1 FROM AgentObject WHERE NAME = ?", deviceName) != null;
	}

	/** {"monitors": [{DISPLAYNAME, YAXISTEXT (unit), Protocol, data (latest value in the raw table, or null)}]} of the device's active monitors. */
	public Map getDevicePerformanceMonitors(String moName, String statsTableName) throws SQLException {
		// Instance "" matches every instance of the device, so all of its active monitors are
		// listed.
		return getMonitors(moName, "", List.of(statsTableName));
	}

	/** The same for a storage device, whose values may be in any of the raw tables given; instance "" means all instances. */
	public Map getStorageInstanceDetails(String moName, String instance, List<String> statsTables) throws SQLException {
		return getMonitors(moName, instance, statsTables);
	}

	/**
	 * Builds one query whose DATA column is the newest VAL over all existing raw tables for each
	 * polled row; the results are sorted by display name, then instance.
	 */
	private Map getMonitors(String moName, String instance, List<String> statsTables) throws SQLException {
		StringBuilder values = new StringBuilder();
		for (String table : statsTables) {
			// to_regclass gives null for a relation that does not exist, so missing tables are
			// left out of the UNION instead of failing the whole query.
			if (DBQueryUtil.getFirstValue("SELECT to_regclass(?)::text", table.toLowerCase()) != null) {
				// For tables A and B this builds "SELECT VAL, TTIME FROM A WHERE POLLID = pd.ID
				// UNION ALL SELECT VAL, TTIME FROM B WHERE POLLID = pd.ID", a subquery tied to the
				// outer PolledData row.
				values.append(values.length() > 0 ? " UNION ALL " : "").append("SELECT VAL, TTIME FROM ").append(table).append(" WHERE POLLID = pd.ID");
			}
		}
		// When none of the tables exists, DATA is a literal NULL, so each monitor is still listed,
		// with data null.
		String latest = values.length() == 0 ? "NULL" : "(SELECT v.VAL FROM (" + values + ") v ORDER BY v.TTIME DESC LIMIT 1)";
		// The instance is bound twice: the first test lets "" match every row, and the second
		// limits the rows to one instance; only ACTIVE polled rows are read.
		List<Map<String, Object>> rows = DBQueryUtil.query("SELECT g.DISPLAYNAME, g.YAXISTEXT, g.PROTOCOL, pd.INSTANCE, " + latest + " AS DATA FROM PolledData pd"
				+ " INNER JOIN GRAPHTOPOLLMAP m ON m.POLLID = pd.ID INNER JOIN GraphDetails g ON g.GRAPHID = m.GRAPHID"
				+ " WHERE pd.AGENT = ? AND pd.ACTIVE AND (? = '' OR pd.INSTANCE = ?) ORDER BY g.DISPLAYNAME, pd.INSTANCE", moName, instance, instance);
		ArrayList<Map<String, Object>> monitors = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> monitor = new HashMap<>();
			// Result columns are read by lower-case names, matching how the unquoted names of the
			// query are folded.
			String monitorInstance = (String) row.get("instance");
			// Instance C on monitor "Disk Utilization" shows as "Disk Utilization - C"; a null or
			// empty instance leaves the name bare.
			monitor.put("DISPLAYNAME", row.get("displayname") + (monitorInstance == null || monitorInstance.isEmpty() ? "" : " - " + monitorInstance));
			monitor.put("YAXISTEXT", row.get("yaxistext"));
			monitor.put("Protocol", row.get("protocol"));
			monitor.put("data", row.get("data"));
			monitors.add(monitor);
		}
		Map<String, Object> result = new HashMap<>();
		result.put("monitors", monitors);
		return result;
	}

	public String mapToJSON(Map map) {
		return new JSONObject(map).toString();
	}

	public String listToJSON(List list) {
		return new JSONArray(list).toString();
	}

	/** The JSON object as nested HashMaps and ArrayLists. */
	public Object JSONObjectToMap(JSONObject json) {
		return json.toMap();
	}

	public String propertiesToJson(Properties props) {
		JSONObject json = new JSONObject();
		// Each key is turned into its String form, while values are put as they are, so org.json
		// decides how each value is written.
		props.forEach((key, value) -> json.put(String.valueOf(key), value));
		return json.toString();
	}
}
