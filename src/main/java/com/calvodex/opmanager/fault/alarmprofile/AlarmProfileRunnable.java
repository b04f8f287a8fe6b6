/*
 * Runs one scheduled evaluation of the alarm profile looked up by ID in
 * AlarmProfileUtil.alarmProfiles. It checks an optional business-hour window, then runs the
 * profile's trigger queries and raises a trigger alarm when they match, optionally only after
 * several matching runs in a row. If an uncleared alarm for the profile exists, it then runs the
 * rearm queries to clear it. Each query replaces the profile's per-device satisfied-values map, so
 * that map is state shared across the queries of a run. generateAlarm builds an Event and passes
 * it to EventMgr unless the event would change nothing, and every step appends to one log line
 * written at the end.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import com.adventnet.me.opmanager.server.util.OpmanagerLogicalGroupCache;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.me.opmanager.server.cache.AlarmCache;
import com.me.opmanager.server.cache.AlarmCacheHandler;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

public class AlarmProfileRunnable implements Runnable {

    /**
     * Set from the static map at the start of each run and null before that, which is why the
     * catch handler falls back to logging the ID.
     */
    private AlarmProfile alarmProfile = null;
    private long alarmProfileID = -1L;

    /**
     * Only the ID is stored here; the profile itself is looked up again each time run executes.
     */
    public AlarmProfileRunnable(long profileID) {
        this.alarmProfileID = profileID;
    }

    @Override
    public void run() {
        StringBuilder logDetail = new StringBuilder();
        try {
            // An ID with no entry leaves alarmProfile null, so the next line throws and the catch
            // below logs the failure under the ID.
            this.alarmProfile = AlarmProfileUtil.alarmProfiles.get(this.alarmProfileID);
            // Realtime rules are not executed on a schedule
            if (alarmProfile.getRuleType() == 2) {
                OpManagerLogger.ALARMPROFILE_OUT.log(Level.INFO, alarmProfile.getProfileName() + ": This is a Realtime Rule, hence skipping execution");
                return;
            }
            long startTime = System.currentTimeMillis();
            logDetail.append(this.alarmProfile.getProfileName()).append(" ->> ExecutionDetails : ").append("timeInterval=").append(this.alarmProfile.getTimeInterval()).append(" ").append(this.alarmProfile.getTimeUnit());
            boolean proceed = false;
            // A time window of -1 means no business-hour restriction; any other value is a window
            // ID that validBusinessHour must accept before the run proceeds.
            if (this.alarmProfile.getTimeWindow() == -1L) {
                logDetail.append(", businessHourRule=false");
                proceed = true;
            } else {
                logDetail.append(", businessHourRule=true");
                if (AlarmProfileUtil.getInstance().validBusinessHour(this.alarmProfile.getTimeWindow())) {
                    logDetail.append(", businessHourRuleValidated=True");
                    proceed = true;
                } else {
                    logDetail.append(", businessHourRuleValidated=False");
                }
            }
            if (proceed) {
                // The last triggered time is recorded for every run that proceeds, before the
                // trigger is evaluated and whether or not it matches.
                AlarmProfileAPIHandler.getInstance().updateLastTriggeredTime(this.alarmProfile.getProfileID());
                logDetail.append(", proceedForExecution=Success");
                boolean triggerSatisfied = false;
                // Modules 1 and 3 run one combined trigger query; any other module runs one query
                // per trigger criterion, with the results keyed by criterion ID.
                if (this.alarmProfile.getModule() != 1 && this.alarmProfile.getModule() != 3) {
                    logDetail.append(", module=Groups");
                    Map<Integer, Boolean> resultMap = executeMultipleQueries(true);
                    logDetail.append(", multipleResultMap=").append(resultMap);
                    // A single result is used directly; several results, or none, go to
                    // validateCondition together with the profile's trigger match condition.
                    if (resultMap.size() == 1) {
                        triggerSatisfied = resultMap.values().iterator().next();
                    } else {
                        triggerSatisfied = AlarmProfileUtil.getInstance().validateCondition(this.alarmProfile.getTriggerMatchCondition(), resultMap);
                    }
                } else {
                    logDetail.append(", module=DeviceInterfaces");
                    triggerSatisfied = executeQuery(this.alarmProfile.getTriggerQuery().buildPreparedStatement());
                }
                logDetail.append(", triggerSucceeded=").append(triggerSatisfied);
                if (triggerSatisfied) {
                    // A consecutiveTime of -1 turns counting off. With 3, the first two satisfied
                    // runs in a row return early, and the third raises the alarm and resets the
                    // counter. An unsatisfied run resets it too.
                    if (this.alarmProfile.getConsecutiveTime() != -1) {
                        this.alarmProfile.incrementConsecutiveTimeCounter();
                        logDetail.append(", ++consecutiveTimeInCreased=").append(this.alarmProfile.getConsecutiveTimeCounter());
                        if (this.alarmProfile.getConsecutiveTimeCounter() < this.alarmProfile.getConsecutiveTime()) {
                            logDetail.append(", notMatchedConsecutiveTime hence skipping for next round");
                            OpManagerLogger.ALARMPROFILE_OUT.log(Level.INFO, logDetail.toString());
                            return;
                        }
                    }
                    logDetail.append(", generateTriggerAlarm=True");
                    generateAlarm(false, this.alarmProfile.getAlarmSource(), this.alarmProfile);
                    if (this.alarmProfile.getConsecutiveTime() != -1) {
                        this.alarmProfile.resetConsecutiveTimeCounter();
                        logDetail.append(", resetConsecutiveTime=").append(this.alarmProfile.getConsecutiveTimeCounter());
                    }
                } else if (this.alarmProfile.getConsecutiveTime() != -1) {
                    this.alarmProfile.resetConsecutiveTimeCounter();
                }
                // getAlarmEntity(-1L) names the profile-level entity; an alarm at severity 5
                // counts as cleared, the same rule generateAlarm uses, so only an uncleared alarm
                // enters the rearm path.
                AlarmCache enCache = EventMgr.emgr.getCurrentAlarm(this.alarmProfile.getAlarmEntity(-1L));
                if (enCache != null && enCache.getSeverity() != 5) {
                    logDetail.append(", existingAlarmPresent=True");
                    boolean rearmSatisfied = false;
                    // With no rearm criteria, rearmSatisfied stays false and only the resetTrigger
                    // branch below can clear the alarm.
                    if (!this.alarmProfile.getRearmCriteria().isEmpty()) {
                        rearmSatisfied = AlarmProfileUtil.getInstance().validateCondition(this.alarmProfile.getRearmMatchCondition(), executeMultipleQueries(false));
                    } else {
                        logDetail.append(", rearmIsEmpty=True");
                    }
                    logDetail.append(", rearmSatisfied=").append(rearmSatisfied);
                    if (rearmSatisfied) {
                        generateAlarm(true, this.alarmProfile.getAlarmSource(), this.alarmProfile);
                    } else if (!triggerSatisfied && this.alarmProfile.getResetTrigger()) {
                        logDetail.append(", resetTrigger=True");
                        generateAlarm(true, this.alarmProfile.getAlarmSource(), this.alarmProfile);
                    }
                } else {
                    logDetail.append(", existingAlarmPresent=False");
                }
                logDetail.append(", timeTakenForExecution:").append((System.currentTimeMillis() - startTime)).append(" ms");
                OpManagerLogger.ALARMPROFILE_OUT.log(Level.INFO, logDetail.toString());
            } else {
                // Runs outside the business-hour window are logged at SEVERE on the error log.
                logDetail.append(", proceedForExecution=Failed %%%%%%%%%%");
                OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, logDetail.toString());
            }
        } catch (Exception e) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, (this.alarmProfile != null ? this.alarmProfile.getProfileName() : this.alarmProfileID) + " ->> Failed to process the criteria : " + logDetail, e);
        }
    }

    /**
     * Sends one Event for the profile. isRearm picks the rearm severity over the trigger severity,
     * and moid selects the entity through getAlarmEntity. Source and alarm code default to
     * "AlarmProfile_" plus the profile ID and the category to "Correlated Alarms", until a device
     * or a group replaces the source, category and display name.
     */
    public static void generateAlarm(boolean isRearm, Long moid, AlarmProfile alarmProfile) {
        String entity = alarmProfile.getAlarmEntity(moid);
        String alarmSource = "AlarmProfile_" + alarmProfile.getProfileID();
        String category = "Correlated Alarms";
        String alarmCode = "AlarmProfile_" + alarmProfile.getProfileID();
        String displayName = alarmProfile.getProfileName();
        int severity = isRearm ? alarmProfile.getRearmSeverity() : alarmProfile.getTriggerSeverity();
        // For modules 1 and 3 with a source set, the device cache supplies the name, category and
        // display name; if the device is not cached, the defaults stay.
        if (alarmProfile.getAlarmSource() != -1L && (alarmProfile.getModule() == 1 || alarmProfile.getModule() == 3)) {
            DeviceCache deviceCache = DeviceCacheHandler.getInstance().getDevice(alarmProfile.getAlarmSource());
            if (deviceCache != null) {
                alarmSource = deviceCache.getName();
                category = deviceCache.getCategory();
                displayName = deviceCache.getDisplayName();
            }
        } else if (moid != -1L && alarmProfile.getModule() == 2) {
            Properties props = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(moid);
            alarmSource = props.getProperty("groupName");
            displayName = props.getProperty("displayName");
            category = "Group";
        }
        AlarmCache existingAlarm = AlarmCacheHandler.getInstance().getAlarmCache(entity);
        // A clearing event (severity 5) is sent only when an uncleared alarm exists for the
        // entity, so there is never an event that clears nothing.
        if (severity == 5 && (existingAlarm == null || existingAlarm.getSeverity() == 5)) {
            OpManagerLogger.ALARMPROFILE_OUT.log(Level.INFO, "AlarmProfile.generateAlarm() -> Alarm skipped. No alarm present or already cleared. Details ->> Severity=5"
                    + ", Profile=" + alarmProfile.getProfileName() + ", displayName=" + displayName + ", Entity=" + entity);
            return;
        }
        String message = AlarmProfileUtil.getInstance().formatAlarmMessage(alarmProfile, moid, isRearm, displayName);

        Event evt = new Event();
        evt.setSource(alarmSource);
        evt.setDisplayName(displayName);
        evt.setCategory(category);
        evt.setSeverity(severity);
        evt.setEntity(entity);
        evt.setText(message);
        evt.setAlarmCode(alarmCode);
        evt.setEventType("AlarmProfile");
        // If the existing alarm already has this severity and exactly this message, no event is
        // sent, so runs that repeat the same result do not re-raise the alarm.
        if (existingAlarm != null && existingAlarm.getSeverity() == evt.getSeverity() && existingAlarm.getMessage().equals(message)) {
            OpManagerLogger.ALARMPROFILE_OUT.log(Level.INFO, "AlarmProfile :: DeDuplication for " + evt.getProperties());
        } else {
            EventMgr.emgr.addEvent(evt);
            OpManagerLogger.ALARMPROFILE_OUT.log(Level.INFO, "AlarmProfile.generateAlarm() :: Alarm has beed generated successfully. Profile=" + alarmProfile.getProfileName() + ", Event Properties= " + evt.getProperties());
        }
    }

    /**
     * Returns criterion ID -> matched for the trigger or rearm query map, or an empty map when
     * there are no queries. A failing query throws out of the loop, and the run's catch ends the
     * run.
     */
    private Map<Integer, Boolean> executeMultipleQueries(boolean isTrigger) throws Exception {
        Map<Integer, Boolean> matchValues = new HashMap<>();
        int id;
        AlarmProfileQueryBuilder apqb;
        Iterator<Integer> criteriaIDs = isTrigger ? this.alarmProfile.getMultipleTriggerQueries().keySet().iterator() : this.alarmProfile.getMultipleRearmQueries().keySet().iterator();
        while (criteriaIDs.hasNext()) {
            id = criteriaIDs.next();
            apqb = isTrigger ? this.alarmProfile.getMultipleTriggerQueries().get(id) : this.alarmProfile.getMultipleRearmQueries().get(id);
            matchValues.put(id, executeQuery(apqb.buildPreparedStatement(), id, isTrigger));
        }
        return matchValues;
    }

    /**
     * The combined query uses -1 as its criterion ID and trigger mode; it is called only for
     * modules 1 and 3, where the ID is not used to look up a scope.
     */
    private boolean executeQuery(PreparedStatement pStatement) throws Exception {
        return executeQuery(pStatement, -1, true);
    }

    /**
     * Executes the statement and gathers the values of each device row into a map. It stores that
     * map on the profile and derives the match from the row count and the criterion's scope. The
     * result set and the passed statement are closed on every path, so a built statement can be
     * used only once.
     */
    private boolean executeQuery(PreparedStatement pStatement, Integer criteriaLogicId, boolean isTrigger) throws Exception {
        ResultSet resultSet = null;
        boolean criteriaMatched = false;
        HashMap<String, HashMap<Integer, String>> profileSatisfiedVals = new HashMap<>();
        try {
            resultSet = pStatement.executeQuery();
            // Other modules return two columns, the device name and this criterion's value; a
            // Boolean value is stored as the string "true" or "false".
            if (this.alarmProfile.getModule() != 1 && this.alarmProfile.getModule() != 3) {
                while (resultSet.next()) {
                    String devName = resultSet.getString(1);
                    String critValue = null;
                    if (resultSet.getObject(2) instanceof Boolean) {
                        critValue = String.valueOf(resultSet.getBoolean(2));
                    } else {
                        critValue = resultSet.getString(2);
                    }
                    // Rows with a null device name are skipped, so they do not count toward the
                    // scope.
                    if (devName != null) {
                        HashMap<Integer, String> critValues;
                        // Values for the same device are taken from the map stored by the previous
                        // query and extended under this criterion's ID, so a device that appears
                        // in successive queries holds one entry per criterion. Devices missing
                        // from this query drop out when the map is replaced below.
                        if (alarmProfile.getProfileSatisfiedValues().isEmpty()) {
                            critValues = new HashMap<>();
                        } else {
                            critValues = alarmProfile.getProfileSatisfiedValues().get(devName);
                            if (critValues == null) {
                                critValues = new HashMap<>();
                            }
                        }
                        critValues.put(criteriaLogicId, critValue);
                        profileSatisfiedVals.put(devName, critValues);
                    }
                }
            } else {
                while (resultSet.next()) {
                    String devName = resultSet.getString(1);
                    HashMap<Integer, String> critValues = new HashMap<>();
                    // Column 1 is the device name, and columns 2..n+1 hold one value per criterion
                    // of the query. They are stored under keys 1..n.
                    for (int i = 0; i < resultSet.getMetaData().getColumnCount() - 1; i++) {
                        if (resultSet.getObject(i + 2) instanceof Boolean) {
                            critValues.put((i + 1), String.valueOf(resultSet.getBoolean(i + 2)));
                        } else {
                            critValues.put((i + 1), resultSet.getString(i + 2));
                        }
                    }
                    // A repeated device name overwrites the earlier row, so the size used below
                    // counts distinct devices.
                    profileSatisfiedVals.put(devName, critValues);
                }
            }
            alarmProfile.setProfileSatisfiedValues(profileSatisfiedVals);
            // Zero matching devices means no match, whatever the scope.
            if (!profileSatisfiedVals.isEmpty()) {
                // The scope is checked only for modules other than 1 and 3 with a subModule other
                // than 2; in every other case any row means a match.
                if (this.alarmProfile.getModule() != 1 && this.alarmProfile.getModule() != 3
                        && this.alarmProfile.getSubModule() != 2) {
                    CriteriaModel criteriaModel = (isTrigger ? this.alarmProfile.getTriggerCriteria() : this.alarmProfile.getRearmCriteria()).get(criteriaLogicId);
                    // The member list is the ArrayList stored under the key named by the groupType
                    // property of the first selected group. For example, 3 matching devices out of
                    // 12 members gives 3 / 12.0 * 100 = 25, which meets a scopePercentage of 25
                    // but not 30; the double count avoids integer division.
                    if (criteriaModel.scopePercentage != -1) {
                        Properties props = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(this.alarmProfile.getSelectedItems().get(0));
                        double membersCount = ((ArrayList) props.get(props.getProperty("groupType"))).size();
                        double currentPercentage = ((profileSatisfiedVals.size() / membersCount) * 100);
                        criteriaMatched = currentPercentage >= criteriaModel.scopePercentage;
                    } else if (criteriaModel.scopeNValue != -1 && profileSatisfiedVals.size() >= criteriaModel.scopeNValue) {
                        criteriaMatched = true;
                    } else if (criteriaModel.scopeNValue == -1 && criteriaModel.scopePercentage == -1) {
                        criteriaMatched = true;
                    }
                } else {
                    criteriaMatched = true;
                }
            }
            OpManagerLogger.ALARMPROFILE_OUT.log(Level.INFO, this.alarmProfile.getProfileName() + " ->> Criteria Completed Query=" + pStatement + ", CriteriaMatched=" + criteriaMatched);
        } catch (Exception e) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, this.alarmProfile.getProfileName() + " ->> ## Execution failed for " + this.alarmProfile.getProfileName() + ", Query=" + pStatement, e);
            // Rethrown after logging so the caller's catch in run ends the whole run.
            throw e;
        } finally {
            // A failure while closing is only logged and changes neither the returned result nor
            // the exception already in flight.
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (pStatement != null) {
                    pStatement.close();
                }
            } catch (Exception ee) {
                OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, this.alarmProfile.getProfileName() + " ->> Error occurred while closing the statement in alarmRunnable", ee);
            }
        }
        return criteriaMatched;
    }
}
