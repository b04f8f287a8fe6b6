/*
 * Stand-in for the NetFlow module's AI data helper (not served by any registry): a router's or a
 * router group's traffic of the last 24 hours from the tables NFA_Router, NFA_Group,
 * NFA_GroupMembers and NFA_Traffic. An unknown id fills the error map and gives null.
 */
package com.adventnet.netflow.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class NFAZiaUtil {

	private static final NFAZiaUtil INSTANCE = new NFAZiaUtil();
	private static final long PERIOD_MS = 24 * 3600 * 1000L;
	private static final int TOP = 5;

	public static NFAZiaUtil getInstance() {
		return INSTANCE;
	}

	/** The router's identity and traffic: totals and the top applications, sources and destinations. */
	public JSONObject getDeviceDataForNFASummaryGeneration(HttpServletRequest request, HttpServletResponse response, long routerId, long userId, Map errorMap) throws DataAccessException {
		Row router = DataAccess.get("NFA_Router", new Criteria(new Column("NFA_Router", "ROUTERID"), routerId, Criteria.EQUAL)).getFirstRow("NFA_Router");
		if (router == null) {
			return fail(errorMap, "No router with the id " + routerId);
		}
		JSONObject data = new JSONObject().put("Router Name", router.getString("ROUTERNAME")).put("IP Address", router.getString("IPADDRESS")).put("Vendor", router.getString("VENDOR"));
		return addTraffic(data, getTraffic(List.of(routerId)));
	}

	/** The group's identity, its routers' traffic and the traffic totals and top lists of the group. */
	public JSONObject getGroupDataForNFASummaryGeneration(HttpServletRequest request, HttpServletResponse response, long groupId, long userId, Map errorMap) throws DataAccessException {
		Row group = DataAccess.get("NFA_Group", new Criteria(new Column("NFA_Group", "GROUPID"), groupId, Criteria.EQUAL)).getFirstRow("NFA_Group");
		if (group == null) {
			return fail(errorMap, "No group with the id " + groupId);
		}
		SelectQuery members = new SelectQueryImpl(new Table("NFA_GroupMembers"));
		members.addJoin(new Join("NFA_GroupMembers", "NFA_Router", new String[] {"ROUTERID"}, new String[] {"ROUTERID"}, Join.INNER_JOIN));
		members.setCriteria(new Criteria(new Column("NFA_GroupMembers", "GROUPID"), groupId, Criteria.EQUAL));
		Map<Long, String> routerNames = new LinkedHashMap<>();
		for (Iterator routers = DataAccess.get(members).getRows("NFA_Router"); routers.hasNext();) {
			Row router = (Row) routers.next();
			routerNames.put(router.getLong("ROUTERID"), router.getString("ROUTERNAME"));
		}
		List<Row> traffic = getTraffic(new ArrayList<>(routerNames.keySet()));
		JSONObject data = new JSONObject().put("Group Name", group.getString("GROUPNAME")).put("Group Type", group.getString("GROUPTYPE")).put("Member Count", routerNames.size());
		data.put("Traffic by Router", top(traffic, row -> routerNames.get(row.getLong("ROUTERID")), routerNames.size()));
		return addTraffic(data, traffic);
	}

	private JSONObject fail(Map errorMap, String message) {
		errorMap.put("status", "failure");
		errorMap.put("message", message);
		return null;
	}

	/** The traffic rows of the routers in the last 24 hours. */
	private List<Row> getTraffic(List<Long> routerIds) throws DataAccessException {
		List<Row> rows = new ArrayList<>();
		long since = System.currentTimeMillis() - PERIOD_MS;
		DataObject traffic = DataAccess.get("NFA_Traffic", new Criteria(new Column("NFA_Traffic", "ROUTERID"), routerIds, Criteria.IN));
		for (Iterator it = traffic.getRows("NFA_Traffic"); it.hasNext();) {
			Row row = (Row) it.next();
			if (row.getLong("TTIME") >= since) {
				rows.add(row);
			}
		}
		return rows;
	}

	private JSONObject addTraffic(JSONObject data, List<Row> traffic) {
		long bytes = 0;
		long packets = 0;
		for (Row row : traffic) {
			bytes += row.getLong("BYTES");
			packets += row.getLong("PACKETS");
		}
		return data.put("Period", "Last 24 hours").put("Total Traffic (bytes)", bytes).put("Total Packets", packets)
				.put("Top Applications", top(traffic, row -> row.getString("APPLICATION"), TOP))
				.put("Top Sources", top(traffic, row -> row.getString("SOURCE"), TOP)).put("Top Destinations", top(traffic, row -> row.getString("DESTINATION"), TOP));
	}

	/** The names (of the rows, by the given function) with the most bytes, each with its bytes and share of the total. */
	private JSONArray top(List<Row> traffic, Function<Row, String> name, int count) {
		Map<String, Long> bytes = new LinkedHashMap<>();
		long total = 0;
		for (Row row : traffic) {
			bytes.merge(name.apply(row), row.getLong("BYTES"), Long::sum);
			total += row.getLong("BYTES");
		}
		long all = total;
		JSONArray top = new JSONArray();
		bytes.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed()).limit(count).forEach(entry -> top.put(new JSONObject()
				.put("Name", entry.getKey()).put("Bytes", entry.getValue()).put("Percentage", all == 0 ? 0 : Math.round(entry.getValue() * 1000.0 / all) / 10.0)));
		return top;
	}
}
