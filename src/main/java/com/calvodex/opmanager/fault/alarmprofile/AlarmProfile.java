/*
 * Holds one profile's settings as boxed fields set from its table row, its parsed criteria and
 * query builders, and the mutable evaluation state that scheduled and realtime runs update between
 * calls. Collection getters return the live objects, so callers change profile state through them
 * directly, while setters replace whole collections. Getters with primitive return types unbox
 * their field, so calling one before its setter throws NullPointerException.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The run-time form of one alarm profile (a row of the AlarmProfile table with its associations):
 * its settings, its parsed criteria, the queries a scheduled profile runs, the criteria groups a
 * realtime profile tests, and the state kept between runs (the consecutive-time counter, the
 * values that satisfied the last query, the elements that satisfy a realtime profile and the time
 * it last processed an alert).
 */
public class AlarmProfile {

	/**
	 * Forms the alarm entity name in getAlarmEntity.
	 */
	private Long profileID;
	private String profileName;
	private String desc;
	private Boolean manage;
	/**
	 * The correlation handler keeps state and alarms per group key only when this is 2.
	 */
	private Integer module;
	private Integer timeInterval;
	private String timeUnit;
	private Long timeWindow;
	private Integer consecutiveTime;
	private Integer triggerSeverity;
	private Integer rearmSeverity;
	private String triggerMessage;
	private String rearmMessage;
	private Long alarmSource;
	/**
	 * Read by realtime correlation to decide whether a failed pattern sends the clearing call.
	 */
	private Boolean resetTrigger;
	private String triggerMatchCondition;
	private String rearmMatchCondition;
	private Long regionID;
	private Long customerID;
	private Long triggerWorkflow;
	private Long rearmWorkflow;
	private Long triggerNotification;
	private Long rearmNotification;
	/**
	 * AlarmCorrelationHandler evaluates only the value 2 on each alert.
	 */
	private int ruleType;
	private boolean clonedRule;
	/**
	 * Combined with a group MOID in getAlarmEntity to give each group its own alarm.
	 */
	private int alarmType;
	private int subModule;
	private String ruleEventType;
	private String ruleIdentifier;
	/**
	 * Its size is the percentage base of a non-group realtime scope.
	 */
	private ArrayList<Long> selectedItems = new ArrayList<>();
	/**
	 * Keyed by criterion id; both criteria maps start empty, never null, until a setter replaces
	 * them.
	 */
	private HashMap<Integer, CriteriaModel> triggerCriteria = new HashMap<>();
	private HashMap<Integer, CriteriaModel> rearmCriteria = new HashMap<>();
	private AlarmProfileQueryBuilder triggerQuery;
	/**
	 * Both multi-query maps start empty rather than null, so callers can iterate them before any
	 * builder is set.
	 */
	private HashMap<Integer, AlarmProfileQueryBuilder> multipleTriggerQueries = new HashMap<>();
	private HashMap<Integer, AlarmProfileQueryBuilder> multipleRearmQueries = new HashMap<>();
	/**
	 * Keyed by the group ids that triggerGroupMatchCondition refers to; correlate stores each
	 * group's result under its key before it tests the pattern.
	 */
	private HashMap<Integer, CriteriaModelGroup> triggerCriteriaGroup = new HashMap<>();
	/**
	 * correlate tests this pattern through AlarmProfileUtil.validateCondition with a map from each
	 * group id to whether that group held.
	 */
	private String triggerGroupMatchCondition;
	/**
	 * Starts at 0 and changes only through increment and reset; nothing in this class compares it
	 * with consecutiveTime.
	 */
	private int consecutiveTimeCounter;
	/**
	 * Its keys are the fallback element names of getTriggerSatisfiedElements.
	 */
	private HashMap<String, HashMap<Integer, String>> profileSatisfiedValues = new HashMap<>();
	/**
	 * A ConcurrentHashMap rejects a null group id or a null element set with NullPointerException;
	 * correlate always passes -1 or a MOID.
	 */
	private final Map<Long, Set<String>> triggerSatisfiedElements = new ConcurrentHashMap<>();
	/**
	 * Stays -1 until a realtime evaluation stamps it.
	 */
	private long lastProcessedTime = -1;

	public Long getProfileID() {
		return profileID;
	}

	public void setProfileID(Long profileID) {
		this.profileID = profileID;
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean getManage() {
		return manage;
	}

	public void setManage(Boolean manage) {
		this.manage = manage;
	}

	/** 1 devices, 2 groups, 3 interfaces, 4 IPSLA. */
	public int getModule() {
		return module;
	}

	public void setModule(Integer module) {
		this.module = module;
	}

	public int getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(Integer timeInterval) {
		this.timeInterval = timeInterval;
	}

	/** "minutes", or anything else for hours. */
	public String getTimeUnit() {
		return timeUnit;
	}

	public void setTimeUnit(String timeUnit) {
		this.timeUnit = timeUnit;
	}

	/** The business rule whose hours the profile runs in; -1 for any time. */
	public long getTimeWindow() {
		return timeWindow;
	}

	public void setTimeWindow(Long timeWindow) {
		this.timeWindow = timeWindow;
	}

	/** The satisfied runs in a row needed to raise the alarm; -1 for one. */
	public int getConsecutiveTime() {
		return consecutiveTime;
	}

	public void setConsecutiveTime(Integer consecutiveTime) {
		this.consecutiveTime = consecutiveTime;
	}

	public int getConsecutiveTimeCounter() {
		return consecutiveTimeCounter;
	}

	public void incrementConsecutiveTimeCounter() {
		// No upper bound is kept, and resetConsecutiveTimeCounter is the only way back to 0.
		consecutiveTimeCounter++;
	}

	public void resetConsecutiveTimeCounter() {
		consecutiveTimeCounter = 0;
	}

	public int getTriggerSeverity() {
		return triggerSeverity;
	}

	public void setTriggerSeverity(Integer triggerSeverity) {
		this.triggerSeverity = triggerSeverity;
	}

	public int getRearmSeverity() {
		return rearmSeverity;
	}

	public void setRearmSeverity(Integer rearmSeverity) {
		this.rearmSeverity = rearmSeverity;
	}

	public String getTriggerMessage() {
		return triggerMessage;
	}

	public void setTriggerMessage(String triggerMessage) {
		this.triggerMessage = triggerMessage;
	}

	public String getRearmMessage() {
		return rearmMessage;
	}

	public void setRearmMessage(String rearmMessage) {
		this.rearmMessage = rearmMessage;
	}

	/** The device the alarm is raised on; -1 for the profile itself. */
	public Long getAlarmSource() {
		return alarmSource;
	}

	public void setAlarmSource(Long alarmSource) {
		this.alarmSource = alarmSource;
	}

	/** Whether the alarm clears once the trigger no longer holds, without a rearm match. */
	public boolean getResetTrigger() {
		return resetTrigger;
	}

	public void setResetTrigger(Boolean resetTrigger) {
		this.resetTrigger = resetTrigger;
	}

	public String getTriggerMatchCondition() {
		return triggerMatchCondition;
	}

	public void setTriggerMatchCondition(String triggerMatchCondition) {
		this.triggerMatchCondition = triggerMatchCondition;
	}

	public String getRearmMatchCondition() {
		return rearmMatchCondition;
	}

	public void setRearmMatchCondition(String rearmMatchCondition) {
		this.rearmMatchCondition = rearmMatchCondition;
	}

	/** The probe the profile belongs to; -1 for none. */
	public Long getRegionID() {
		return regionID;
	}

	public void setRegionID(Long regionID) {
		this.regionID = regionID;
	}

	public void setCustomerID(Long customerID) {
		this.customerID = customerID;
	}

	public void setTriggerWorkflow(Long triggerWorkflow) {
		this.triggerWorkflow = triggerWorkflow;
	}

	public void setRearmWorkflow(Long rearmWorkflow) {
		this.rearmWorkflow = rearmWorkflow;
	}

	public void setTriggerNotification(Long triggerNotification) {
		this.triggerNotification = triggerNotification;
	}

	public void setRearmNotification(Long rearmNotification) {
		this.rearmNotification = rearmNotification;
	}

	/** 1 scheduled, 2 realtime, 3 default rule. */
	public int getRuleType() {
		return ruleType;
	}

	public void setRuleType(int ruleType) {
		this.ruleType = ruleType;
	}

	/** Whether a default rule is a user's clone (it has no DefaultAlarmRules row). */
	public boolean isClonedRule() {
		return clonedRule;
	}

	public void setClonedRule(boolean clonedRule) {
		this.clonedRule = clonedRule;
	}

	/** 2 for a realtime group profile, which alarms per group; 1 otherwise. */
	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	/** For group profiles: 1 device groups, 2 interface groups, 5 application groups. */
	public int getSubModule() {
		return subModule;
	}

	public void setSubModule(int subModule) {
		this.subModule = subModule;
	}

	public void setRuleEventType(String ruleEventType) {
		this.ruleEventType = ruleEventType;
	}

	/** The default rule this profile is or clones, e.g. KEMP_VS_STATE. */
	public String getRuleIdentifier() {
		return ruleIdentifier;
	}

	public void setRuleIdentifier(String ruleIdentifier) {
		this.ruleIdentifier = ruleIdentifier;
	}

	/** The MOIDs of the devices, interfaces or groups the profile applies to. */
	public ArrayList<Long> getSelectedItems() {
		// The live list is returned, so adding to it changes the profile's items.
		return selectedItems;
	}

	public void setSelectedItems(ArrayList<Long> selectedItems) {
		this.selectedItems = selectedItems;
	}

	public HashMap<Integer, CriteriaModel> getTriggerCriteria() {
		return triggerCriteria;
	}

	public void setTriggerCriteria(HashMap<Integer, CriteriaModel> triggerCriteria) {
		this.triggerCriteria = triggerCriteria;
	}

	public HashMap<Integer, CriteriaModel> getRearmCriteria() {
		return rearmCriteria;
	}

	public void setRearmCriteria(HashMap<Integer, CriteriaModel> rearmCriteria) {
		this.rearmCriteria = rearmCriteria;
	}

	public AlarmProfileQueryBuilder getTriggerQuery() {
		return triggerQuery;
	}

	public void setTriggerQuery(AlarmProfileQueryBuilder triggerQuery) {
		this.triggerQuery = triggerQuery;
	}

	public HashMap<Integer, AlarmProfileQueryBuilder> getMultipleTriggerQueries() {
		return multipleTriggerQueries;
	}

	public void setMultipleTriggerQueries(HashMap<Integer, AlarmProfileQueryBuilder> multipleTriggerQueries) {
		this.multipleTriggerQueries = multipleTriggerQueries;
	}

	public HashMap<Integer, AlarmProfileQueryBuilder> getMultipleRearmQueries() {
		return multipleRearmQueries;
	}

	public void setMultipleRearmQueries(HashMap<Integer, AlarmProfileQueryBuilder> multipleRearmQueries) {
		this.multipleRearmQueries = multipleRearmQueries;
	}

	/**
	 * Returns the live map that correlate iterates on every alert.
	 */
	public HashMap<Integer, CriteriaModelGroup> getTriggerCriteriaGroup() {
		return triggerCriteriaGroup;
	}

	public void setTriggerCriteriaGroup(HashMap<Integer, CriteriaModelGroup> triggerCriteriaGroup) {
		this.triggerCriteriaGroup = triggerCriteriaGroup;
	}

	/** A realtime profile's pattern over its criteria group ids. */
	public String getTriggerGroupMatchCondition() {
		return triggerGroupMatchCondition;
	}

	public void setTriggerGroupMatchCondition(String triggerGroupMatchCondition) {
		this.triggerGroupMatchCondition = triggerGroupMatchCondition;
	}

	/** Element name to {logical id: value} of the last query run. */
	public HashMap<String, HashMap<Integer, String>> getProfileSatisfiedValues() {
		return profileSatisfiedValues;
	}

	public void setProfileSatisfiedValues(HashMap<String, HashMap<Integer, String>> profileSatisfiedValues) {
		this.profileSatisfiedValues = profileSatisfiedValues;
	}

	/**
	 * The elements behind the alarm raised for that id (a group MOID, or -1): those a realtime
	 * profile recorded for it, else those that satisfied the last query.
	 */
	public Set<String> getTriggerSatisfiedElements(Long groupId) {
		// A recorded set wins even when it is empty, so once a realtime run has stored anything
		// for this id, the query values are no longer consulted for it.
		Set<String> elements = triggerSatisfiedElements.get(groupId);
		// The fallback is a new sorted copy on each call: keys r2 and r1 give [r1, r2], and
		// changing that copy leaves the profile untouched; a recorded set is returned as stored.
		return elements != null ? elements : new TreeSet<>(profileSatisfiedValues.keySet());
	}

	public void setTriggerSatisfiedElements(Long groupId, Set<String> elements) {
		// Replaces any earlier set for the id and stores the set as given, not copied.
		triggerSatisfiedElements.put(groupId, elements);
	}

	/** When a realtime profile last processed an alert (epoch ms); -1 for never. */
	public long getLastProcessedTime() {
		return lastProcessedTime;
	}

	public void setLastProcessedTime(long lastProcessedTime) {
		this.lastProcessedTime = lastProcessedTime;
	}

	/** The entity of the profile's alarm: "AlarmProfile_<id>", per group for a realtime group profile. */
	public String getAlarmEntity(Long moid) {
		// With profile id 12, alarm type 2 and MOID 305, this gives AlarmProfile_12_305; a MOID of
		// -1 or any other alarm type gives AlarmProfile_12. The MOID is unboxed for the
		// comparison, so a null MOID throws when the alarm type is 2.
		return alarmType == 2 && moid != -1L ? "AlarmProfile_" + profileID + "_" + moid : "AlarmProfile_" + profileID;
	}
}
