/*
 * Maps each alert to its element's MOID through the source name, then evaluates every realtime
 * profile associated with that MOID or with a group containing it. correlate tests each criteria
 * group of a profile against the alert, keeps per alarm key the alert entities that satisfy it,
 * and turns their distinct sources into a group result. The profile's group pattern then decides
 * the AlarmProfileRunnable call, and the elements of the groups that hold are recorded on the
 * profile.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.OpmanagerLogicalGroupCache;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * Evaluates the realtime (RuleType 2) alarm profiles on each alert change. The profiles of the
 * alert's element (the device named by its source) are found through the element's MOID and the
 * groups it belongs to. Each criteria group of a profile keeps the alerts that satisfy its
 * criteria within its scope; the group holds while enough distinct elements have such an alert
 * (one, a count, or a percentage of the profile's items or group members), and the profile raises
 * its alarm while its pattern over the groups holds, or clears it when the profile resets the
 * trigger.
 */
public class AlarmCorrelationHandler {

	private static final AlarmCorrelationHandler INSTANCE = new AlarmCorrelationHandler();

	public static AlarmCorrelationHandler getInstance() {
		return INSTANCE;
	}

	public void processAlarmCorrelation(Alert alert) {
		try {
			// A profile's own alarm is a correlation result, not an input.
			if ("AlarmProfile".equals(alert.getEventType())) {
				return;
			}
			// A source with no ManagedObject row gives -1, and the alert is dropped.
			long moid = MODBUtil.getInstance().getMoID(alert.getSource());
			if (moid == -1) {
				return;
			}
			List<Long> keys = new ArrayList<>();
			keys.add(moid);
			for (Object group : OpmanagerLogicalGroupCache.getInstance().getGroupsOfMember(moid)) {
				keys.add((Long) group);
			}
			for (Long key : keys) {
				// The association set is copied first, so the loop runs over a snapshot.
				for (Long profileID : new ArrayList<>(AlarmProfileUtil.alarmProfileAssociation.getOrDefault(key, Set.of()))) {
					AlarmProfile profile = AlarmProfileUtil.alarmProfiles.get(profileID);
					if (profile != null && profile.getRuleType() == 2) {
						// Group profiles (module 2) keep their state and alarms per group key; all
						// other profiles share the key -1.
						correlate(profile, alert, moid, profile.getModule() == 2 ? key : -1L);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including an unparsable number or an unknown condition in matches, ends
			// the evaluation of the remaining profiles for this alert.
			OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Realtime alarm profile evaluation failed for " + alert, e);
		}
	}

	private void correlate(AlarmProfile profile, Alert alert, long moid, Long alarmKey) {
		profile.setLastProcessedTime(System.currentTimeMillis());
		// Only these six alert fields can be tested; a criterion on any other column gets null.
		Map<String, String> values = Map.of("SEVERITY", String.valueOf(alert.getSeverity()), "PREVIOUSSEVERITY", String.valueOf(alert.getPreviousSeverity()), "CATEGORY",
				String.valueOf(alert.getCategory()), "EVENTTYPE", String.valueOf(alert.getEventType()), "MESSAGE", String.valueOf(alert.getMessage()), "SOURCE", alert.getSource());
		AlarmProfileUtil util = AlarmProfileUtil.getInstance();
		Map<Integer, Boolean> groupResults = new HashMap<>();
		Set<String> impacted = new TreeSet<>();
		for (Map.Entry<Integer, CriteriaModelGroup> entry : profile.getTriggerCriteriaGroup().entrySet()) {
			CriteriaModelGroup group = entry.getValue();
			// The group's scope settings come from whichever criterion its map yields first.
			CriteriaModel scope = group.criteria.values().iterator().next();
			Map<Integer, Boolean> results = new HashMap<>();
			for (Map.Entry<Integer, CriteriaModel> criterion : group.criteria.entrySet()) {
				results.put(criterion.getKey(), matches(criterion.getValue(), values.get(criterion.getValue().columnName)));
			}
			boolean satisfies = util.validateCondition(group.criteriaCondition, results) && (scope.scopeType != 1 || scope.scopeValues.contains(moid));
			// State is kept per alarm key and then per alert entity, so a later alert for the same
			// entity that no longer matches removes that entity.
			Map<String, String> satisfied = group.satisfiedAlerts.computeIfAbsent(alarmKey, k -> new ConcurrentHashMap<>());
			if (satisfies) {
				satisfied.put(alert.getEntity(), alert.getSource());
			} else {
				satisfied.remove(alert.getEntity());
			}
			// Counting distinct sources makes several alerts from one device count once: entities
			// e1 and e2 from source A and e3 from source B give 2 elements.
			Set<String> elements = new TreeSet<>(satisfied.values());
			boolean holds;
			if (scope.scopePercentage != -1) {
				// For example, 2 elements out of 8 members is 25.0, which holds for a 25 percent
				// scope.
				holds = elements.size() * 100.0 / elementCount(profile, alarmKey) >= scope.scopePercentage;
			} else {
				// A count of 0 or -1 is raised to 1, so at least one element is always needed.
				holds = elements.size() >= Math.max(1, scope.scopeNValue);
			}
			groupResults.put(entry.getKey(), holds);
			if (holds) {
				impacted.addAll(elements);
			}
		}
		// Overwritten each time the profile evaluates an alert, with an empty set when no group
		// holds, so it names only the elements of the groups that hold now.
		profile.setTriggerSatisfiedElements(alarmKey, impacted);
		boolean triggered = util.validateCondition(profile.getTriggerGroupMatchCondition(), groupResults);
		OpManagerLogger.ALARMPROFILE_OUT.log(Level.INFO, profile.getProfileName() + " ->> realtime groups " + groupResults + " for " + alert + ", triggered=" + triggered);
		// Called with false when the pattern holds, and with true only when the pattern fails and
		// the profile resets its trigger; otherwise nothing is sent.
		if (triggered) {
			AlarmProfileRunnable.generateAlarm(false, alarmKey, profile);
		} else if (profile.getResetTrigger()) {
			AlarmProfileRunnable.generateAlarm(true, alarmKey, profile);
		}
	}

	/** The members of the group the alarm is for, or the profile's items. */
	private int elementCount(AlarmProfile profile, Long alarmKey) {
		// A group key counts the member list stored under the group's type, and the key -1 counts
		// the profile's selected items.
		if (alarmKey != -1L) {
			Properties group = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(alarmKey);
			return ((List<?>) group.get(group.getProperty("groupType"))).size();
		}
		return profile.getSelectedItems().size();
	}

	/** Whether the alert's value satisfies the criterion (numbers compared as numbers, text as text). */
	private static boolean matches(CriteriaModel criterion, String actual) {
		String expected = criterion.criteriaValue;
		switch (criterion.condition) {
		case "isEmpty":
			return actual == null || actual.isEmpty();
		case "isNotEmpty":
			return actual != null && !actual.isEmpty();
		default:
		}
		if (actual == null) {
			// With no value, only != and notContains hold, since a missing value differs from
			// every value and contains nothing.
			return "!=".equals(criterion.condition) || "notContains".equals(criterion.condition);
		}
		// Computed before any condition is chosen, so on a numeric column even contains needs both
		// values to parse as numbers; as numbers 10 is above 9, while as text "10" sorts before
		// "9".
		int compared = criterion.columnType == 1 ? Double.compare(Double.parseDouble(actual), Double.parseDouble(expected)) : actual.compareTo(expected);
		switch (criterion.condition) {
		case "=":
			return compared == 0;
		case "!=":
			return compared != 0;
		case ">=":
			return compared >= 0;
		case "<=":
			return compared <= 0;
		case "startsWith":
			return actual.startsWith(expected);
		case "endsWith":
			return actual.endsWith(expected);
		case "contains":
			return actual.contains(expected);
		case "notContains":
			return !actual.contains(expected);
		default:
			throw new IllegalArgumentException("Unknown condition " + criterion.condition);
		}
	}
}
