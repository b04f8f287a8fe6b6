package com.calvodex.opmanager.fault.alarmprofile;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * One scope group of a realtime profile: consecutive criteria that share a scope, the
 * sub-pattern over their logical ids, and the elements whose alerts currently satisfy it. The
 * scope is as in CriteriaModel: type 1 a list of MOIDs, 2 a percentage and 3 a count of the
 * elements, any other the profile's selected items. The satisfying alerts are kept per alarm of
 * the profile (a group MOID, or -1), as entity to the name of the element they are on.
 */
public class CriteriaModelGroup {

	public int groupID;
	public int scopeType;
	public String scopeValue;
	public String criteriaCondition;
	public HashMap<Integer, CriteriaModel> criteria = new HashMap<>();
	public final Map<Long, Map<String, String>> satisfiedAlerts = new ConcurrentHashMap<>();

	public CriteriaModelGroup(JSONObject groupJSON, HashMap<Integer, CriteriaModel> criteriaMap) {
		this.groupID = Integer.parseInt(groupJSON.get("criteriaGroupID").toString());
		this.scopeType = Integer.parseInt(groupJSON.get("scopeType").toString());
		this.scopeValue = groupJSON.get("scopeValue").toString();
		this.criteriaCondition = groupJSON.get("criteriaCondition").toString();
		for (String key : groupJSON.getJSONObject("criteria").keySet()) {
			criteria.put(Integer.valueOf(key), criteriaMap.get(Integer.valueOf(key)));
		}
	}
}
