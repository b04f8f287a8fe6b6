/*
 * Reads and writes per-user AIOps flags, and builds an element's relationships, with parameterized
 * SQL through DBQueryUtil. The relationship lookup runs two queries. The first reads the element
 * itself. The second reads every ElementRelationship row in the application that touches the
 * element from either side, joined back to ManagedObject for the other end. Both results share the
 * ELEMENT_COLUMNS projection and pass through toJSON, which swaps the numeric status for its
 * severity name.
 */
package com.adventnet.me.opmanager.aiops;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.eventdb.EventMgr;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The AIOps features' per-user settings (event-correlation access, the Zia live-chat preference)
 * and the relationships of an element.
 */
public class AIOpsUtil {

	private static final AIOpsUtil INSTANCE = new AIOpsUtil();
	/**
	 * The aliases are quoted, so the SQL keeps their case and the result maps carry these exact
	 * camel-case keys, which become the JSON field names.
	 */
	private static final String ELEMENT_COLUMNS = "mo.MOID AS \"moid\", mo.NAME AS \"name\", mo.DISPLAYNAME AS \"displayName\", mo.TYPE AS \"type\", mo.STATUS AS \"status\"";

	public static AIOpsUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Whether the user may see event-correlation problems: the user's EVENTCORRELATIONACCESS flag
	 * in table Users; false for an unknown user (such as -1, no request).
	 */
	public boolean isEventCorrelationAccessAllowed(long userId) {
		try {
			// Boolean.TRUE.equals reads a null result, and any value that is not a Boolean, as
			// false.
			return Boolean.TRUE.equals(DBQueryUtil.getFirstValue("SELECT EVENTCORRELATIONACCESS FROM Users WHERE USERID = ?", userId));
		} catch (SQLException e) {
			// Only SQLException is caught; it is logged and read as no access.
			OpManagerLogger.printErr(1, "Cannot read the event correlation access of user " + userId, e);
			return false;
		}
	}

	/** {"allowZiaEnabledLiveChat": the user's preference, false until set}. */
	public JSONObject getUserZiaPreferences(long userId) throws SQLException {
		Object allowed = DBQueryUtil.getFirstValue("SELECT ALLOWZIAENABLEDLIVECHAT FROM ZiaUserPreferences WHERE USERID = ?", userId);
		// Unlike the access check, a SQLException here goes to the caller; a null or non-Boolean
		// column still gives false.
		return new JSONObject().put("allowZiaEnabledLiveChat", Boolean.TRUE.equals(allowed));
	}

	/** Stores allowZiaEnabledLiveChat ("true" or "false"); false when it is missing or another value, or cannot be stored. */
	public boolean updateUserZiaPreferences(long userId, JSONObject preferences) {
		String allowed = preferences.optString("allowZiaEnabledLiveChat");
		// The check ignores case, so "TRUE" passes and is stored as true. A missing key gives
		// optString's empty default, which is rejected.
		if (!allowed.equalsIgnoreCase("true") && !allowed.equalsIgnoreCase("false")) {
			return false;
		}
		try {
			// The upsert inserts the first preference and overwrites it on later calls. ON
			// CONFLICT (USERID) needs a unique key on USERID.
			DBQueryUtil.update("INSERT INTO ZiaUserPreferences (USERID, ALLOWZIAENABLEDLIVECHAT) VALUES (?, ?) ON CONFLICT (USERID) DO UPDATE SET ALLOWZIAENABLEDLIVECHAT = EXCLUDED.ALLOWZIAENABLEDLIVECHAT",
					userId, Boolean.parseBoolean(allowed));
			return true;
		} catch (SQLException e) {
			AIOpsLogger.printErr(1, "Cannot store the Zia preferences of user " + userId, e);
			return false;
		}
	}

	/**
	 * The element (device) and the elements directly related to it in the application, each with
	 * its relationType and direction (outgoing when the element is the source); null when moid is
	 * not a device's.
	 */
	public JSONObject getElementRelationshipData(String moid, RDBConstants.ITOMApplication application) throws SQLException {
		// Only plain digit strings pass, after trimming; "12a", "-5" or a blank value return null
		// before any query. A digit string beyond the long range still throws
		// NumberFormatException at the parse below.
		if (moid == null || !moid.trim().matches("[0-9]+")) {
			return null;
		}
		long id = Long.parseLong(moid.trim());
		List<Map<String, Object>> elements = DBQueryUtil.query("SELECT " + ELEMENT_COLUMNS + " FROM ManagedObject mo WHERE mo.MOID = ?", id);
		if (elements.isEmpty()) {
			return null;
		}
		JSONArray related = new JSONArray();
		// The id is bound four times, with the application name in between. The CASE picks the
		// other end of each pair. For example, a row with SOURCEMOID 7 and TARGETMOID 9 read for
		// id 7 joins element 9 as outgoing; read for id 9, it joins element 7 as incoming. Results
		// are sorted by display name.
		for (Map<String, Object> element : DBQueryUtil.query("SELECT " + ELEMENT_COLUMNS + ", r.RELATIONTYPE AS \"relationType\", CASE WHEN r.SOURCEMOID = ? THEN 'outgoing' ELSE 'incoming' END"
				+ " AS \"direction\" FROM ElementRelationship r INNER JOIN ManagedObject mo ON mo.MOID = CASE WHEN r.SOURCEMOID = ? THEN r.TARGETMOID ELSE r.SOURCEMOID END"
				+ " WHERE r.APPLICATION = ? AND (r.SOURCEMOID = ? OR r.TARGETMOID = ?) ORDER BY mo.DISPLAYNAME", id, id, application.name(), id, id)) {
			related.put(toJSON(element));
		}
		return new JSONObject().put("element", toJSON(elements.get(0))).put("relationships", related);
	}

	private static JSONObject toJSON(Map<String, Object> element) {
		// Changes the row map in place, replacing the integer status with its severity name. A
		// status that is not an Integer throws ClassCastException.
		element.put("status", EventMgr.emgr.getSeverityName((Integer) element.get("status")));
		return new JSONObject(element);
	}
}
