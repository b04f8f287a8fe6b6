/*
 * Stand-in for the NetFlow module's API database helper (not served by any registry): the user id
 * and time zone of an API key, from the Users table.
 */
package com.adventnet.netflow.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.TimeZone;

public class ApiDBUtil {

	private static final ApiDBUtil INSTANCE = new ApiDBUtil();

	public static ApiDBUtil getInstance() {
		return INSTANCE;
	}

	/** The user id of the key, or -1 for an unknown key. */
	public long getuID(String apiKey) throws DataAccessException {
		Row user = getUser(apiKey);
		return user == null ? -1 : user.getLong("USERID");
	}

	/** The time zone of the key's user; the server's when the user has none or the key is unknown. */
	public TimeZone getTimeZone(String apiKey) throws DataAccessException {
		Row user = getUser(apiKey);
		String zone = user == null ? null : user.getString("TIMEZONE");
		return zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
	}

	private Row getUser(String apiKey) throws DataAccessException {
		return DataAccess.get("Users", new Criteria(new Column("Users", "APIKEY"), apiKey, Criteria.EQUAL)).getFirstRow("Users");
	}
}
