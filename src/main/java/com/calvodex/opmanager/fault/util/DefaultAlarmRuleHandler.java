/*
 * defaultAlarmRules is the source of truth, and rulesByIdentifier is an index rebuilt from it in
 * full on every change. The synchronized methods keep rebuilds and edits apart. getDefAlarmRule
 * reads without a lock and prefers the map's current object over the indexed one.
 */
package com.calvodex.opmanager.fault.util;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.calvodex.opmanager.fault.alarmprofile.AlarmProfile;
import com.calvodex.opmanager.fault.alarmprofile.AlarmProfileUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * The default alarm rules (RuleType 3 profiles), managed or not, and the users' clones of them,
 * keyed by ProfileID, with an index by rule identifier (e.g. KEMP_VS_STATE) for the pollers that
 * ask whether a rule is on for a device.
 */
public class DefaultAlarmRuleHandler {

	/**
	 * Public and mutable: after a direct change, the index follows only once initDefaultRules
	 * runs.
	 */
	public static Map<Long, AlarmProfile> defaultAlarmRules = new ConcurrentHashMap<>();

	private static final DefaultAlarmRuleHandler INSTANCE = new DefaultAlarmRuleHandler();

	private final Map<String, List<AlarmProfile>> rulesByIdentifier = new ConcurrentHashMap<>();

	public static DefaultAlarmRuleHandler getInstance() {
		return INSTANCE;
	}

	/** Rebuilds the index by rule identifier from defaultAlarmRules. */
	public synchronized void initDefaultRules() {
		rulesByIdentifier.clear();
		for (AlarmProfile rule : defaultAlarmRules.values()) {
			index(rule);
		}
		OpManagerLogger.ALARMPROFILE_OUT.log(Level.FINE, "Default alarm rules loaded: " + rulesByIdentifier.keySet());
	}

	private void index(AlarmProfile rule) {
		if (rule.getRuleIdentifier() != null) {
			// Rules without an identifier stay in defaultAlarmRules but are never found by
			// getDefAlarmRule.
			rulesByIdentifier.computeIfAbsent(rule.getRuleIdentifier(), k -> new ArrayList<>()).add(rule);
		}
	}

	public synchronized void addClonedRuleToCache(AlarmProfile rule) {
		defaultAlarmRules.put(rule.getProfileID(), rule);
		// The whole index is rebuilt, so the cost grows with the number of rules.
		initDefaultRules();
	}

	public synchronized void removeClonedRuleFromCache(AlarmProfile rule) {
		defaultAlarmRules.remove(rule.getProfileID());
		initDefaultRules();
	}

	/**
	 * The rule of that identifier that applies to the device: the clone whose selected items hold
	 * it, else the default rule; null when there is neither.
	 */
	public AlarmProfile getDefAlarmRule(String ruleIdentifier, long moid) {
		AlarmProfileUtil.getInstance();
		AlarmProfile defaultRule = null;
		for (AlarmProfile indexed : rulesByIdentifier.getOrDefault(ruleIdentifier, new ArrayList<>())) {
			// A rule replaced in the map since the last rebuild is read in its current form.
			AlarmProfile rule = defaultAlarmRules.getOrDefault(indexed.getProfileID(), indexed);
			// The first clone holding the device wins; a clone without it is skipped.
			if (rule.isClonedRule() && rule.getSelectedItems().contains(moid)) {
				return rule;
			}
			if (!rule.isClonedRule()) {
				// When several non-cloned rules share the identifier, the last one in the list is
				// kept.
				defaultRule = rule;
			}
		}
		return defaultRule;
	}

	/** Sends a clone's new associations to the other side of a central/probe pair. */
	public void handleAlarmRuleAssociationSync(Properties association) {
		ITOMEEDataTransfer.getInstance().sendData("update", association, 611, null);
	}
}
