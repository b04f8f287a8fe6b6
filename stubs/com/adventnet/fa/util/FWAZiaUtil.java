/*
 * Stand-in for the firewall module's AI data helper (not served by any registry): a firewall's
 * rule summary, rule risks and rule anomalies from the tables FWA_Resource and FWA_Rule. The
 * device type must be the resource's type (e.g. Firewall). An unknown id fills the error map and
 * gives null.
 */
package com.adventnet.fa.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FWAZiaUtil {

	private static final FWAZiaUtil INSTANCE = new FWAZiaUtil();
	private static final String[] ANOMALIES = {"Redundancy", "Shadow", "Correlation", "Generalization", "Grouping"};
	private static final String[] RISKS = {"Critical", "High", "Medium", "Low"};

	public static FWAZiaUtil getInstance() {
		return INSTANCE;
	}

	/** The firewall, its rule overview, its anomaly counts and its risky rules by level. */
	public JSONObject getDeviceRuleDataForFWASummaryGeneration(Long id, String devType, Map errorMap) throws DataAccessException {
		JSONObject data = getResource(id, devType, errorMap);
		if (data == null) {
			return null;
		}
		List<Row> rules = getRules(id);
		JSONObject overview = new JSONObject().put("Total Rules", rules.size()).put("Allowed", count(rules, "ACTION", "allow")).put("Denied", count(rules, "ACTION", "deny"))
				.put("Inbound", count(rules, "DIRECTION", "inbound")).put("Outbound", count(rules, "DIRECTION", "outbound"))
				.put("Inactive", rules.stream().filter(rule -> !Boolean.TRUE.equals(rule.get("ENABLED"))).count())
				.put("Logging Disabled", rules.stream().filter(rule -> !Boolean.TRUE.equals(rule.get("LOGGING"))).count())
				.put("Any to Any", rules.stream().filter(rule -> "any".equalsIgnoreCase(rule.getString("SOURCE")) && "any".equalsIgnoreCase(rule.getString("DESTINATION"))).count());
		JSONObject anomalies = new JSONObject();
		for (String anomaly : ANOMALIES) {
			anomalies.put(anomaly, count(rules, "ANOMALY", anomaly));
		}
		JSONObject risks = new JSONObject();
		for (String risk : RISKS) {
			risks.put(risk, count(rules, "RISK", risk));
		}
		return data.put("Rule Overview", overview).put("Rule Anomalies", anomalies).put("Risky Rules", risks);
	}

	/** The firewall and each risk found in its rules, with its level and the number of rules it affects. */
	public JSONObject getRuleRiskDetails(Long id, String devType, Map errorMap) throws DataAccessException {
		JSONObject data = getResource(id, devType, errorMap);
		if (data == null) {
			return null;
		}
		Map<String, JSONObject> risks = new LinkedHashMap<>();
		for (Row rule : getRules(id)) {
			if (rule.getString("RISK") != null) {
				JSONObject risk = risks.computeIfAbsent(rule.getString("RISK") + "|" + rule.getString("RISKDESCRIPTION"), key -> new JSONObject()
						.put("Risk", rule.getString("RISKDESCRIPTION")).put("Severity", rule.getString("RISK")).put("Rules Affected", 0));
				risk.put("Rules Affected", risk.getInt("Rules Affected") + 1);
			}
		}
		return data.put("Risk Categories", risks.size()).put("Risks", new JSONArray(risks.values()));
	}

	/** The firewall and, per anomaly category, its count and its top 3 rules by priority. */
	public JSONObject getRuleAnomalyDetails(Long resourceId, Map errorMap) throws DataAccessException {
		JSONObject data = getResource(resourceId, null, errorMap);
		if (data == null) {
			return null;
		}
		List<Row> rules = getRules(resourceId);
		JSONObject anomalies = new JSONObject();
		for (String anomaly : ANOMALIES) {
			JSONArray top = new JSONArray();
			rules.stream().filter(rule -> anomaly.equalsIgnoreCase(rule.getString("ANOMALY"))).limit(3).forEach(rule -> top.put(new JSONObject().put("Rule Name", rule.getString("RULENAME"))
					.put("Source", rule.getString("SOURCE")).put("Destination", rule.getString("DESTINATION")).put("Service", rule.getString("SERVICE")).put("Action", rule.getString("ACTION"))));
			anomalies.put(anomaly, new JSONObject().put("Count", count(rules, "ANOMALY", anomaly)).put("Top Rules", top));
		}
		return data.put("Anomalies", anomalies);
	}

	/** The resource's identity, or null (and the error map filled) when there is none of that id and type. */
	private JSONObject getResource(Long id, String devType, Map errorMap) throws DataAccessException {
		Row resource = DataAccess.get("FWA_Resource", new Criteria(new Column("FWA_Resource", "RESOURCEID"), id, Criteria.EQUAL)).getFirstRow("FWA_Resource");
		if (resource == null || (devType != null && !devType.trim().equalsIgnoreCase(resource.getString("RESOURCETYPE")))) {
			errorMap.put("status", "failure");
			errorMap.put("message", "No " + (devType == null ? "firewall" : devType.trim()) + " with the id " + id);
			return null;
		}
		return new JSONObject().put("Resource Name", resource.getString("RESOURCENAME")).put("Resource Display Name", resource.getString("DISPLAYNAME"))
				.put("IP Address", resource.getString("IPADDRESS")).put("Vendor Name", resource.getString("VENDOR")).put("Resource Type", resource.getString("RESOURCETYPE"));
	}

	/** The resource's rules, highest priority (lowest number) first. */
	private List<Row> getRules(Long resourceId) throws DataAccessException {
		List<Row> rules = new ArrayList<>();
		for (Iterator it = DataAccess.get("FWA_Rule", new Criteria(new Column("FWA_Rule", "RESOURCEID"), resourceId, Criteria.EQUAL)).getRows("FWA_Rule"); it.hasNext();) {
			rules.add((Row) it.next());
		}
		rules.sort(Comparator.comparing(rule -> rule.getInt("PRIORITY") == null ? Integer.MAX_VALUE : rule.getInt("PRIORITY")));
		return rules;
	}

	private static long count(List<Row> rules, String column, String value) {
		return rules.stream().filter(rule -> value.equalsIgnoreCase(rule.getString(column))).count();
	}
}
