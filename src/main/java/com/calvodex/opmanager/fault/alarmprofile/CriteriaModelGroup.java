/*
 * Built from one scope group's JSON, it holds references to the profile's existing CriteriaModel
 * objects and keeps the mutable match state in satisfiedAlerts.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * One scope group of a realtime profile: consecutive criteria that share a scope (read from any
 * of their CriteriaModels), the sub-pattern over their logical ids, and the alerts that currently
 * satisfy it, kept per alarm of the profile (a group MOID, or -1) as entity to the name of the
 * element they are on.
 */
public class CriteriaModelGroup {

	public String criteriaCondition;
	public HashMap<Integer, CriteriaModel> criteria = new HashMap<>();
	public final Map<Long, Map<String, String>> satisfiedAlerts = new ConcurrentHashMap<>();

	public CriteriaModelGroup(JSONObject groupJSON, HashMap<Integer, CriteriaModel> criteriaMap) {
		this.criteriaCondition = groupJSON.get("criteriaCondition").toString();
		for (String key : groupJSON.getJSONObject("criteria").keySet()) {
			// A key absent from criteriaMap is stored with a null model; a non-numeric key throws
			// NumberFormatException.
			criteria.put(Integer.valueOf(key), criteriaMap.get(Integer.valueOf(key)));
		}
	}
}
