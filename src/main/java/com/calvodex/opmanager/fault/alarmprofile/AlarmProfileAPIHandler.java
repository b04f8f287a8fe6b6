/*
 * Serves alarm-profile records to API callers: it lists them, returns one profile with its
 * associated objects and criteria, saves (insert or update), switches the manage flag, deletes,
 * and writes an audit entry for save, manage and delete outcomes. Reads are select queries on
 * AlarmProfile, left-joined to AlarmProfileAssociation and, for building profile objects, to
 * DefaultAlarmRules. Writes are followed by forwarding through ITOMEEDataTransfer, chosen by
 * central or probe mode, then by a cache or handler notification, then by doAlarmAudit. Profiles
 * whose RuleType is 3 are flagged isDefaultRule and go through DefaultAlarmRuleHandler instead of
 * the topology object and AlarmProfileHandler path. One lazily created instance holds a TopoAPI
 * handle, used to add or rename a topology object named "AlarmProfile_<id>" for each user-defined
 * profile.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpmanagerLogicalGroupCache;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.fault.util.DefaultAlarmRuleHandler;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;
import com.me.opmanager.itomee.OpmeeHandler;
import com.me.opmanager.server.cache.AlarmCache;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Singleton; every public operation runs on the instance returned by getInstance, whose
 * constructor waits until a topology handle is available.
 */
public class AlarmProfileAPIHandler
{
    /**
     * Lazily created by getInstance; null until the first call.
     */
    private static AlarmProfileAPIHandler instanceObj = null;
    /**
     * Topology handle used by addMOForAlarmProfile and updateMOForAlarmProfile; set by
     * setTopoHandle, which assigns this field directly while polling.
     */
    private TopoAPI topoAPI = null;
    boolean initialised = false;

    /**
     * Blocks inside setTopoHandle until NmsUtil returns a TopoAPI, so the first getInstance call
     * can wait for as long as that API stays unregistered.
     */
    private AlarmProfileAPIHandler () 
    {
        topoAPI = this.setTopoHandle();
        initialised = true ;
	}

    /**
     * Synchronized so concurrent first calls create only one instance; the lock is also held for
     * the constructor's polling wait.
     */
    public synchronized static AlarmProfileAPIHandler getInstance()
	{
        if (instanceObj == null) {
            instanceObj = new AlarmProfileAPIHandler ();
        }
        return instanceObj;
    }

    /**
     * Builds one summary map per AlarmProfile row, sorted by Name and then Manage, both ascending,
     * and never including RuleType 3 rows. Any exception is logged and the maps collected before
     * it are returned, so a failure partway through yields a shorter list rather than an error.
     */
    public ArrayList<HashMap<String, Object>> getAlarmProfiles(long customerID, Long regionID){

        ArrayList <HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        try {
            SelectQueryImpl sqi = new SelectQueryImpl(new Table("AlarmProfile"));
            sqi.addSelectColumn(new Column("AlarmProfile", "*"));

            // Adding SortColumn
            List<SortColumn> sortColumns = new ArrayList<>();
            sortColumns.add(new SortColumn("AlarmProfile", "Name", true));
            sortColumns.add(new SortColumn("AlarmProfile", "Manage", true));
			sqi.addSortColumns(sortColumns);

            // Excluding RuleType 3 here means rows that saveAlarmProfile treats as default rules
            // never appear in this listing.
            Criteria criteria = new Criteria(new Column("AlarmProfile","RuleType"), 3, Criteria.NOT_EQUAL);
            if(customerID != -1){ // -1 means - Showing All Data by MSP Customer
                criteria = criteria.and(new Criteria(new Column("AlarmProfile","CustomerId"), customerID, Criteria.EQUAL));
                // The region filter is nested in the customer filter, so it applies only with a
                // real customer: (5, 2) selects customer 5 in region 2, while (-1, 2) ignores the
                // region and returns every customer's rows.
                if(regionID != -1){
                    criteria = criteria.and(new Criteria(new Column("AlarmProfile","RegionId"), regionID, Criteria.EQUAL));
                }
            }
            sqi.setCriteria(criteria);

            DataObject dObj = DataAccess.get(sqi);

            Iterator aplRows = dObj.getRows("AlarmProfile");

            while(aplRows.hasNext()) {

                Row alarmProfile = (Row) aplRows.next();

                HashMap<String, Object> toRet = new HashMap<String, Object>();
                long profileID = ((Long)alarmProfile.get("ProfileId")).longValue();
                toRet.put("profileID", profileID);
                toRet.put("name",alarmProfile.get("Name"));
                toRet.put("description",alarmProfile.get("Description"));
                toRet.put("manage",alarmProfile.get("Manage"));                
                // Adds the intervalText and interval keys; see formatProfileInterval for how
                // RuleType 2 and the unit change them.
                HashMap<String,Object> resMap=this.formatProfileInterval(alarmProfile.getInt("TimeInterval"),alarmProfile.getString("TimeUnit"),alarmProfile.getInt("RuleType"));
                toRet.putAll(resMap);
                // In-memory profile map keyed by ProfileId; it may hold no entry for this id, in
                // which case the stored column value is kept below.
                AlarmProfile profile = AlarmProfileUtil.alarmProfiles.get(profileID);
                long triggerTime=alarmProfile.getLong("LastExecutedTime");
                // For RuleType 2 with a loaded profile, the cached last-processed time replaces
                // the LastExecutedTime column, which updateLastTriggeredTime writes for the other
                // rules.
                if(alarmProfile.getInt("RuleType") == 2 && profile != null){
                    triggerTime=profile.getLastProcessedTime();
                }
                // -1 is the value saveAlarmProfile stores for a newly added profile, so a profile
                // that has never triggered shows "-".
                if(triggerTime == -1){
                    toRet.put("lastTriggerTime","-");
                }
                else{
                    toRet.put("lastTriggerTime",ReportUtil.getInstance().formatDefaultTime(triggerTime));
                }

                // In a standalone server (neither central nor probe) the raw RegionId and
                // CustomerId are copied into the display-name keys; in central or probe mode the
                // names are resolved from the ids, which requires RegionId to hold a Long.
                if(!NmsUtil.isCentral && !NmsUtil.isProbe) {
                    toRet.put("regionID", alarmProfile.get("RegionId"));
                    toRet.put("probeDisplayName", alarmProfile.get("RegionId"));
                    toRet.put("customerID", alarmProfile.get("CustomerId"));
                    toRet.put("customerName", alarmProfile.get("CustomerId"));
                }
                else{
                    toRet.put("regionID", alarmProfile.get("RegionId"));
                    toRet.put("customerID", alarmProfile.get("CustomerId"));
                    toRet.put("probeDisplayName", OpmeeHandler.getInstance().getProbeDisplayName(((Long)alarmProfile.get("RegionId")).longValue()));
                    toRet.put("customerName", OpmeeHandler.getInstance().getCustomerName(alarmProfile.get("CustomerId").toString()));
                }

                // The current alarm is looked up under "AlarmProfile_" plus the id, the same name
                // addMOForAlarmProfile gives the profile's topology object.
                AlarmCache enCache = EventMgr.emgr.getCurrentAlarm("AlarmProfile_" + profileID);
                if (enCache != null)
                {
                    toRet.put("statusNum", enCache.getSeverity());
                    toRet.put("statusStr", NmsUtil.GetString(EventMgr.emgr.getSeverityName(enCache.getSeverity())));
                }
                else {
                    // With no current alarm the profile is reported at severity 5, the value held
                    // in clearSeverity, with its localized name.
                    int clearSeverity = 5;
                    toRet.put("statusNum", clearSeverity);
                    toRet.put("statusStr", NmsUtil.GetString(EventMgr.emgr.getSeverityName(clearSeverity)));
                }

                int moduleId = alarmProfile.getInt("ModuleId");

                // Only RuleType 2 is labelled "Realtime"; every other value reaching here is
                // labelled "Custom", since RuleType 3 rows were already filtered out.
                toRet.put("ruleType", alarmProfile.getInt("RuleType") == 2 ? "Realtime" : "Custom");

				// ModuleId 2, 3 and 4 map to "Groups", "Interfaces" and "IPSLA"; any other value,
				// including 1, is labelled "Devices".
				toRet.put("moduleType", moduleId == 2 ? "Groups" : (moduleId == 3 ? "Interfaces" : (moduleId== 4) ? "IPSLA" : "Devices"));

                list.add(toRet);
            }
        }
        catch (Exception e) {
            // Swallowing the exception keeps the API response well-formed; callers see only the
            // rows built before the failure.
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred while processing getAlarmProfiles : ", e);
        }

        return list;
    }

    /**
     * Returns a localized interval text and the interval in seconds. RuleType 2 always yields "NA"
     * and 0. Any unit other than "minutes" is treated as hours, and the singular resource key is
     * used only when the count is exactly 1.
     */
    private HashMap<String,Object> formatProfileInterval(int timeInterval,String units,int ruleType){
        HashMap<String,Object> resMap=new HashMap<String,Object>();
        if(ruleType == 2){
            resMap.put("intervalText",NmsUtil.GetString("NA"));
            resMap.put("interval",0);
            return resMap;
        }
        // Exactly 1 picks the singular minute or hour key; 0 and every other count take the plural
        // keys.
        if(timeInterval==1){
            resMap.put("intervalText",timeInterval+" "+(units.equals("minutes")?NmsUtil.GetString("webclient.discovery.reports.minute"):NmsUtil.GetString("webclient.discovery.reports.hour")));
        }
        else{
            resMap.put("intervalText",timeInterval+" "+(units.equals("minutes")?NmsUtil.GetString("webclient.discovery.reports.minutes"):NmsUtil.GetString("webclient.map.filemonitor.fileage.hours")));
        }
        // Worked examples: 5 "minutes" gives 5*60 = 300 seconds; 2 "hours" gives 2*60*60 = 7200
        // seconds.
        int seconds = (units.equals("minutes") ? timeInterval*60 : (timeInterval*60*60));
        resMap.put("interval",seconds);
        return resMap;
    }

    /**
     * This method is used to remove all associated Alarm profiles for the specific group
     * @param groupID
     */
    public void removeAssociatedAlarmProfileForGroup( long groupID ){
        // The whole method is guarded so that a query failure is logged with the group id instead
        // of reaching the caller.
        try{
            SelectQueryImpl sqi = new SelectQueryImpl(new Table("AlarmProfile"));
            sqi.addSelectColumn(new Column("AlarmProfile", "*"));
            sqi.addSelectColumn(new Column("AlarmProfileAssociation", "*"));
            sqi.addJoin(new Join("AlarmProfile", "AlarmProfileAssociation", new String[]{"ProfileId"}, new String[]{"ProfileId"}, Join.LEFT_JOIN));

            // Filtering on the joined association's Moid keeps only profiles actually associated
            // with groupID, so the left join behaves like an inner join here.
            Criteria cri = new Criteria(new Column("AlarmProfileAssociation", "Moid"), groupID, Criteria.EQUAL);
            // RuleType 2 profiles associated with the group are left untouched and keep their
            // association rows.
            cri = cri.and(new Criteria(new Column("AlarmProfile", "RuleType"), 2, Criteria.NOT_EQUAL));
            sqi.setCriteria(cri);

            DataObject dObj = DataAccess.get(sqi);
            Iterator aplRows = dObj.getRows("AlarmProfile");

            while(aplRows.hasNext()){
                Row alarmProfile = (Row) aplRows.next();
                // Each profile goes through deleteAlarmProfile, so forwarding, cache removal,
                // topology deletion, auditing and the default-rule guard happen per profile
                // exactly as for a single delete.
                this.deleteAlarmProfile(alarmProfile.getLong("ProfileId"));
            }
        } catch (Exception e) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred while removing associated alarmProfile for group - id=" + groupID, e);
        }
    }

    /**
     * This method is used to get all associated Alarm profiles for the specific group
     * @param groupID
     */
    public ArrayList<HashMap<String,Object>> getAssociatedAlarmProfileForGroups(long groupID) throws DataAccessException{
        // Unlike the removal above, this includes every rule type and lets DataAccessException
        // reach the caller instead of logging it.
        ArrayList<HashMap<String,Object>> associatedProfiles = new ArrayList<HashMap<String, Object>>();
        SelectQueryImpl sqi = new SelectQueryImpl(new Table("AlarmProfile"));
        sqi.addSelectColumn(new Column("AlarmProfile", "*"));
        sqi.addSelectColumn(new Column("AlarmProfileAssociation", "*"));
        sqi.addJoin(new Join("AlarmProfile", "AlarmProfileAssociation", new String[]{"ProfileId"}, new String[]{"ProfileId"}, Join.LEFT_JOIN));
        // Only profiles with an association row whose Moid equals groupID are returned.
        sqi.setCriteria(new Criteria(new Column("AlarmProfileAssociation", "Moid"), groupID, Criteria.EQUAL));
        DataObject dObj = DataAccess.get(sqi);
        Iterator aplRows = dObj.getRows("AlarmProfile");
        while(aplRows.hasNext()){
            Row alarmProfile = (Row) aplRows.next();
            HashMap<String ,Object> map = new HashMap<String ,Object>();
            map.put("profileID",alarmProfile.getLong("ProfileId"));
            map.put("name", alarmProfile.get("Name"));
            AlarmCache enCache = EventMgr.emgr.getCurrentAlarm("AlarmProfile_" + alarmProfile.getLong("ProfileId"));
            // Same severity logic as getAlarmProfiles: the current alarm's severity, or 5 when
            // there is none.
            if (enCache != null){
                map.put("statusNum", enCache.getSeverity());
                map.put("statusStr", NmsUtil.GetString(EventMgr.emgr.getSeverityName(enCache.getSeverity())));
            }
            else {
                int clearSeverity = 5;
                map.put("statusNum", clearSeverity);
                map.put("statusStr", NmsUtil.GetString(EventMgr.emgr.getSeverityName(clearSeverity)));
            }
            // Region and customer ids are included only on the central server.
            if(NmsUtil.isCentral){
                map.put("regionID",alarmProfile.get("RegionId"));
                map.put("customerID" ,alarmProfile.get("CustomerId"));
            }
            associatedProfiles.add(map);
        }
        return  associatedProfiles;
    }

    /**
     * Returns the full editable detail of one profile, or an empty map when the id matches no row
     * or any step throws, so callers test for an empty map rather than catch an error.
     */
    public HashMap<String,Object> getAlarmProfile(long profileID) {

        HashMap <String, Object> resMap = new HashMap<String, Object>();
        try {

            SelectQueryImpl sqi = new SelectQueryImpl(new Table("AlarmProfile"));
            sqi.addSelectColumn(new Column("AlarmProfile", "*"));
            sqi.addSelectColumn(new Column("AlarmProfileAssociation", "*"));

            sqi.addJoin(new Join("AlarmProfile", "AlarmProfileAssociation", new String[]{"ProfileId"}, new String[]{"ProfileId"}, Join.LEFT_JOIN));
            sqi.setCriteria(new Criteria(new Column("AlarmProfile", "ProfileId"), profileID, Criteria.EQUAL));
            DataObject alarmProfileDObj = DataAccess.get(sqi);

            if (!alarmProfileDObj.isEmpty()) {

                Row alarmProfileRow = alarmProfileDObj.getFirstRow("AlarmProfile");    
                // ModuleId is read through its string form; it decides below which "type" label
                // each selected object gets.
                int moduleID = Integer.parseInt(alarmProfileRow.get("ModuleId").toString());

                resMap.put("profileName",alarmProfileRow.get("Name"));
                resMap.put("description",alarmProfileRow.get("Description"));
                resMap.put("manage",alarmProfileRow.get("Manage"));
                resMap.put("moduleType",alarmProfileRow.get("ModuleId"));
                resMap.put("timeInterval",alarmProfileRow.get("TimeInterval"));
                resMap.put("timeUnit",alarmProfileRow.get("TimeUnit"));
                resMap.put("timeWindow",alarmProfileRow.get("TimeWindow"));
                resMap.put("consecutiveTimes",alarmProfileRow.get("ConsecutiveTime"));
                resMap.put("triggerSeverity",alarmProfileRow.get("TriggerSeverity"));
                resMap.put("triggerMessage",alarmProfileRow.get("TriggerMessage"));
                resMap.put("alarmSource",alarmProfileRow.get("AlarmSource"));
                resMap.put("rearmSeverity",alarmProfileRow.get("RearmSeverity"));
                resMap.put("rearmMessage",alarmProfileRow.get("RearmMessage"));
                resMap.put("resetTrigger",alarmProfileRow.get("ResetTrigger"));
                resMap.put("triggerMatchCondition",alarmProfileRow.get("TriggerPattern"));
                resMap.put("rearmMatchCondition",alarmProfileRow.get("RearmPattern"));
                resMap.put("regionID",alarmProfileRow.get("RegionId"));
                resMap.put("customerID" ,alarmProfileRow.get("CustomerId"));
                resMap.put("triggerWorkflow",alarmProfileRow.get("TriggerWorkflowId"));
                resMap.put("rearmWorkflow",alarmProfileRow.get("RearmWorkflowId"));
                resMap.put("triggerNotification",alarmProfileRow.get("TriggerNotificationID"));
                resMap.put("rearmNotification",alarmProfileRow.get("RearmNotificationID"));
                resMap.put("ruleType",alarmProfileRow.get("RuleType"));
                resMap.put("ruleIdentifier",alarmProfileRow.get("RuleIdentifier"));

                ArrayList<Long> moids = new ArrayList<>();
                // Passing the profile row restricts the iterator to association rows joined to
                // that profile; their Moid values form the profile's selected items.
                Iterator itr = alarmProfileDObj.getRows("AlarmProfileAssociation", alarmProfileRow);
                while(itr.hasNext()) {
                    Row row = (Row) itr.next();
                    moids.add((Long) row.get("Moid"));
                }

                ArrayList<HashMap<String , Object>> selectedItems = new ArrayList<>();
                SelectQuery sq = new SelectQueryImpl(new Table("ManagedObject"));
                sq.addSelectColumn(new Column("ManagedObject", "*"));
                // The associated MOIDs are resolved against ManagedObject in one IN query rather
                // than one lookup per object.
                sq.setCriteria(new Criteria(new Column("ManagedObject", "MOID"), moids.toArray(), Criteria.IN));
                DataObject moDO = DataAccess.get(sq);
                Iterator moRows = moDO.getRows("ManagedObject");
                while(moRows.hasNext()) {
                    Row moRow = (Row) moRows.next();
                    HashMap<String,Object> moMap = new HashMap<>();
                    moMap.put("moid", moRow.get("MOID"));
                    moMap.put("displayName", moRow.get("DISPLAYNAME"));
                    moMap.put("name", moRow.get("NAME"));
                    // Module 1 labels each object Interface or Device from its TYPE column; module
                    // 2 labels it from the logical group cache; other modules add no "type" key.
                    if(moduleID==1) {
                        String type = "Interface".equals(moRow.get("TYPE")) ? "Interface" : "Device";
                        moMap.put("type", type);
                    } else if(moduleID==2) {
                        // The group's properties come from the logical group cache by MOID;
                        // groupType "device", "interface", "ipsla" and "apmmonitors" map to their
                        // labels, and any other value keeps "Groups".
                        Properties props = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject((Long)moRow.get("MOID"));
                        String type = "Groups";
                        if(props.getProperty("groupType").equals("device")){
                            type = "Device Group";
                        }
                        else if(props.getProperty("groupType").equals("interface")){
                            type = "Interface Group";
                        }
                        else if(props.getProperty("groupType").equals("ipsla")){
                            type = "IPSLA";
                        }
                        else if(props.getProperty("groupType").equals("apmmonitors")){
                            type = "Application Group";
                        }
                        moMap.put("type", type);
                    }
                    selectedItems.add(moMap);
                }

                // Each stored criteria string is parsed and then enriched in place by
                // setSelectedMOIDDetails, which must run before JSONObjectToMap so the added
                // selectedItems lists reach the converted maps.
                JSONObject triggerJSON =  new JSONObject((String) alarmProfileRow.get("TriggerCriteria"));
                this.setSelectedMOIDDetails(triggerJSON);

                JSONObject rearmJSON =  new JSONObject((String) alarmProfileRow.get("RearmCriteria"));
                this.setSelectedMOIDDetails(rearmJSON);
                resMap.put("selectedItems", selectedItems);
                resMap.put("triggerCriteria", APIUtil.getInstance().JSONObjectToMap(triggerJSON));
                resMap.put("rearmCriteria",APIUtil.getInstance().JSONObjectToMap(rearmJSON));

                // Only RuleType 3 profiles get a category and sub-type list, both derived from the
                // RuleIdentifier string.
                if(alarmProfileRow.getInt("RuleType") == 3) {
                    String ruleIdentifier = alarmProfileRow.get("RuleIdentifier").toString();
                    resMap.put("ruleSpecificCategory", this.getCategoryForRule(ruleIdentifier));
                    resMap.put("ruleSubType", this.getSubCategoriesForRule(ruleIdentifier));
                }
            }
        }
        catch (Exception e) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred while fetching alarmProfile details ", e);
        }

        return resMap;
    }

    /**
     * Inserts or updates one profile from request values, rebuilds its associations, forwards the
     * change by server mode, updates caches, and always audits. Returns success and the stored
     * name. Most fields are parsed with valueOf on toString, so a missing key or non-numeric value
     * inside the try ends as success=false; profileName is read before the try, so a missing name
     * reaches the caller as an exception.
     */
    public Properties saveAlarmProfile(HashMap<String,Object> profileReqMap){

        String profileName = profileReqMap.get("profileName").toString();
        boolean isDefaultRule = false;
        boolean res = false;
        try{
            // -1 is the sentinel for a new profile; the existence query below then finds no row
            // and the insert path runs.
            Long profileID = -1L;

            if(profileReqMap.get("profileID")!=null)
                profileID = Long.valueOf((String) profileReqMap.get("profileID"));

            boolean profileExists = false;

            SelectQuery sq = new SelectQueryImpl(new Table("AlarmProfile"));
            sq.addSelectColumn(new Column("AlarmProfile", "ProfileId"));
            // Only ProfileId is selected; the row is just an existence check and the target that
            // the update path modifies.
            sq.setCriteria(new Criteria(new Column("AlarmProfile", "ProfileId"), profileID, Criteria.EQUAL));
            DataObject dObj = DataAccess.get(sq);

            if(!dObj.isEmpty()){
                profileExists= true;
            }

            // For an update the fetched row is changed in place so dObj.updateRow and
            // DataAccess.update persist it; otherwise a fresh row is built for insert.
            Row alarmProfileRow = profileExists ? dObj.getRow("AlarmProfile"): new Row("AlarmProfile");

            alarmProfileRow.set("Name",profileName);
            alarmProfileRow.set("Description",profileReqMap.get("description"));
            alarmProfileRow.set("Manage",Boolean.valueOf(profileReqMap.get("manage").toString()));
            alarmProfileRow.set("ModuleId",Integer.valueOf(profileReqMap.get("moduleType").toString()));
            alarmProfileRow.set("TimeInterval",Integer.valueOf(profileReqMap.get("timeInterval").toString()));
            alarmProfileRow.set("TimeUnit",profileReqMap.get("timeUnit"));
            alarmProfileRow.set("TimeWindow",profileReqMap.get("timeWindow"));
            alarmProfileRow.set("ConsecutiveTime",Integer.valueOf(profileReqMap.get("consecutiveTimes").toString()));
            alarmProfileRow.set("TriggerSeverity",Integer.valueOf(profileReqMap.get("triggerSeverity").toString()));
            alarmProfileRow.set("TriggerMessage",profileReqMap.get("triggerMessage"));
            alarmProfileRow.set("AlarmSource",profileReqMap.get("alarmSource"));
            // RearmSeverity is always 5 here, whatever the request carries.
            alarmProfileRow.set("RearmSeverity",Integer.valueOf(5));
            alarmProfileRow.set("RearmMessage",profileReqMap.get("rearmMessage"));
            alarmProfileRow.set("ResetTrigger",Boolean.valueOf(profileReqMap.get("resetTrigger").toString()));
            alarmProfileRow.set("TriggerPattern",profileReqMap.get("triggerMatchCondition"));
            alarmProfileRow.set("RearmPattern",profileReqMap.get("rearmMatchCondition"));
            alarmProfileRow.set("TriggerCriteria",profileReqMap.get("triggerCriteria"));
            alarmProfileRow.set("RearmCriteria",profileReqMap.get("rearmCriteria"));
            alarmProfileRow.set("TriggerWorkflowId",Long.valueOf(profileReqMap.get("triggerWorkflow").toString()));
            alarmProfileRow.set("RearmWorkflowId",Long.valueOf(profileReqMap.get("rearmWorkflow").toString()));
            alarmProfileRow.set("TriggerNotificationID",Long.valueOf(profileReqMap.get("triggerNotification").toString()));
            alarmProfileRow.set("RearmNotificationID",Long.valueOf(profileReqMap.get("rearmNotification").toString()));

            // ruleType is optional: when absent the stored RuleType is left unchanged on update
            // and isDefaultRule stays false, even for a profile already stored with RuleType 3.
            if(profileReqMap.get("ruleType") != null){
                int ruleType = Integer.parseInt(profileReqMap.get("ruleType").toString());
                isDefaultRule = ruleType == 3;
                alarmProfileRow.set("RuleType",ruleType);
            }

            if(profileReqMap.get("ruleIdentifier") != null){
                alarmProfileRow.set("RuleIdentifier",profileReqMap.get("ruleIdentifier").toString());
            }

            // A probe stamps its own probe id and that probe's customer id; any other mode uses -1
            // for both.
            long probeID = -1, customerID = -1;
            if(NmsUtil.isProbe) {
                probeID = NOCServerCommAPI.getInstance().getProbeID();
                customerID = OpmeeHandler.getInstance().getCustomerIDForProbe(probeID);
            }
            // Region and customer are set only on insert, so an update never changes which probe
            // or customer owns the profile.
            if(!profileExists){
                alarmProfileRow.set("RegionId", probeID);
                alarmProfileRow.set("CustomerId", customerID);
            }

            if(profileExists){ // update
                dObj.updateRow(alarmProfileRow);
                // A copy is taken before DataAccess.update, and that copy is what gets forwarded
                // below.
                DataObject cloneDOObj = (DataObject) dObj.clone();
                DataAccess.update(dObj);

                // All existing associations are removed and rebuilt from selectedItems; if
                // selectedItems is "-1" the updated profile keeps no associations at all.
                DataAccess.delete(new Criteria(new Column("AlarmProfileAssociation", "ProfileId"), profileID, Criteria.EQUAL));
                // Sync the default rule update for probe data store tables
                if(isDefaultRule){
                    // Default-rule updates are forwarded only from the central server with code
                    // 611; user-defined updates only from a probe with code 563 and operation type
                    // 1; a standalone server forwards nothing.
                    if(NmsUtil.isCentral){
                        com.me.opmanager.extranet.remote.communication.fw.DataObject sendDo = DataObjectUtil.getDataObject(cloneDOObj);
                        ITOMEEDataTransfer.getInstance().sendData("update", sendDo,611,null);
                    } 
                }
                else if(NmsUtil.isProbe){
                    com.me.opmanager.extranet.remote.communication.fw.DataObject sendDo = DataObjectUtil.getDataObject(cloneDOObj);
                    sendDo.setOperationType(1);
                    ITOMEEDataTransfer.getInstance().sendData(sendDo,563,1);
                }
            }
            else{ // add
                // -1 marks "never triggered", which getAlarmProfiles displays as "-".
                alarmProfileRow.set("LastExecutedTime", -1);
                DataObject profileDO = DataAccess.constructDataObject();
                profileDO.addRow(alarmProfileRow);

                DataObject addedDO = DataAccess.add(profileDO);
                if(isDefaultRule ){
                    if(NmsUtil.isCentral){
                        ITOMEEDataTransfer.getInstance().sendData("add", addedDO,611, null);
                    }
                }
                else if(NmsUtil.isProbe){
                    com.me.opmanager.extranet.remote.communication.fw.DataObject sendDo = DataObjectUtil.getDataObject(profileDO);
                    sendDo.setOperationType(0);
                    ITOMEEDataTransfer.getInstance().sendData(sendDo,563,1);
                }
                // The generated ProfileId is read from the DataObject returned by the add, because
                // the association rows written below need it.
                profileID = addedDO.getFirstRow("AlarmProfile").getLong("ProfileId").longValue();
            }

            String operation = "add";

            // "-1" means no selected items; otherwise the value is a comma-separated MOID list,
            // e.g. "101,205" produces two association rows. A non-numeric id throws into the catch
            // after the profile row has already been stored.
            if(!"-1".equals(profileReqMap.get("selectedItems"))){
                String[] ids = profileReqMap.get("selectedItems").toString().split(",");
                DataObject otherDOs = DataAccess.constructDataObject();
                for(String moid: ids){
                    Row assocRow = new Row("AlarmProfileAssociation");
                    assocRow.set("ProfileId",profileID);
                    assocRow.set("Moid",Long.valueOf(moid));
                    otherDOs.addRow(assocRow);
                }
                DataAccess.add(otherDOs);

                // Topology objects are handled only for user-defined rules and only when items
                // were supplied, so a new user-defined profile saved with "-1" gets no topology
                // object from this call.
                if(!isDefaultRule){
                    if(profileExists){
                        this.updateMOForAlarmProfile(profileID,profileName);
                        operation ="update";
                    }
                    else{
                        this.addMOForAlarmProfile(profileID,profileName);
                        operation = "add";
                    }
                }
            }
            // The profile is reloaded from the database so caches and handlers receive the object
            // with its rebuilt associations.
            AlarmProfile alarmProfileObj = this.getAlarmProfileObject(profileID);
            // update the cache
            if(isDefaultRule) {
                if(!profileExists) { // add new default rule to cache
                    DefaultAlarmRuleHandler.getInstance().addClonedRuleToCache(alarmProfileObj);
                }
                // Sync the association for cloned rule
                if((NmsUtil.isCentral || NmsUtil.isProbe) && (alarmProfileObj.getModule() != 2) ) {
                    Properties syncProp = new Properties();
                    syncProp.setProperty("profileId", profileID + "");
                    // selectedItems is cast to String here, so this path expects the request to
                    // carry it as a string.
                    syncProp.setProperty("selectedItems", (String) profileReqMap.get("selectedItems"));
                    DefaultAlarmRuleHandler.getInstance().handleAlarmRuleAssociationSync(syncProp);
                }
                // update association
                AlarmProfileUtil.getInstance().updateAlarmProfileAssociationCache(alarmProfileObj,false);
            } else { // user defined rule
                // User-defined rules notify AlarmProfileHandler with "add" or "update"; operation
                // stays "add" when no items were selected, even for an existing profile.
                AlarmProfileHandler.getInstance().notifyUpdate(alarmProfileObj,operation,false);
            }
            // The returned and audited name becomes the stored name once the save succeeds.
            profileName = alarmProfileObj.getProfileName();
            res=true;
        }catch(Exception dae){
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred while saving alarm profile : ", dae);
        }
        // Auditing runs on both outcomes; a failed save is recorded with failure level 1.
        this.doAlarmAudit("save", profileName, res);
        Properties temp = new Properties();
        temp.setProperty("success",""+res);
        temp.setProperty("profileName",profileName);
        return temp;
    }

    /**
     * Sets the Manage column for one profile. An unknown id returns success=false immediately with
     * no audit; otherwise success, or failure, is audited and the result carries the profile name.
     */
    public Properties manageAlarmProfile(long profileID, boolean manage){
        AlarmProfile alarmProfile = this.getAlarmProfileObject(profileID);
        boolean res =false;
        if(alarmProfile == null){
            Properties resProp = new Properties();
            resProp.setProperty("success",""+res);
            return resProp;
        }
        try
        {   
            // A direct update query changes only the Manage column, leaving the rest of the row
            // and its associations as they are.
            UpdateQuery updateQry = new UpdateQueryImpl("AlarmProfile");
            updateQry.setUpdateColumn("Manage", manage);
            updateQry.setCriteria(new Criteria(new Column("AlarmProfile", "ProfileId"), profileID, Criteria.EQUAL));
            DataAccess.update(updateQry);
            res = true;

            // Sync the data store tables
            if(NmsUtil.isProbe){
                // On a probe the update query itself is forwarded with code 563 and operation type
                // 2.
                com.me.opmanager.extranet.remote.communication.fw.DataObject sendDo = DataObjectUtil.getDataObject(updateQry);
                sendDo.setOperationType(2);
                ITOMEEDataTransfer.getInstance().sendData(sendDo,563,1);
            } 

            // The handler receives the profile object loaded before the update together with the
            // new manage flag.
            AlarmProfileHandler.getInstance().notifyUpdate(alarmProfile,"manage",manage);
            this.doAlarmAudit("manage", alarmProfile.getProfileName(), true);
        }
        catch (Exception ee) {
             OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred while managing an alarmProfile :: ", ee);
             this.doAlarmAudit("manage", alarmProfile.getProfileName(), false);
        }
        Properties temp = new Properties();
        temp.setProperty("success",""+res);
        temp.setProperty("profileName",alarmProfile.getProfileName());
        return temp;
    }

    /**
     * Deletes one profile, guarding default rules. The profile is loaded first so its name, rule
     * type and clone status are known after the row is gone.
     */
    public Properties deleteAlarmProfile(long profileID){
        AlarmProfile alarmProfile = this.getAlarmProfileObject(profileID);
        boolean isDefaultRule = alarmProfile.getRuleType() == 3; 
        // A RuleType 3 profile may be deleted only when it is a cloned rule and not on a probe
        // with RegionId -1: a cloned rule on central passes, a cloned rule on a probe with
        // RegionId -1 is refused, and a non-cloned default rule is always refused.
        if(isDefaultRule && !(alarmProfile.isClonedRule() && !(NmsUtil.isProbe && alarmProfile.getRegionID() == -1))) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE,"Default Alarm Rule deletion attempted for rule: "+alarmProfile.getProfileName());
            Properties temp = new Properties();
            temp.setProperty("success","false");
            temp.setProperty("profileName",alarmProfile.getProfileName());
            return temp;
        }
        boolean res =false;
        try {
            Criteria cri = new Criteria(new Column("AlarmProfile", "ProfileId"), profileID, Criteria.EQUAL);
            // The profile row is removed by ProfileId before any cache or topology cleanup, so a
            // failure here leaves the caches untouched.
            DataAccess.delete("AlarmProfile", cri);
            res = true;
            // Sync the data store tables
            if(NmsUtil.isProbe && !isDefaultRule) {
                com.me.opmanager.extranet.remote.communication.fw.DataObject sendDo = DataObjectUtil.getDataObject(cri);
                sendDo.setOperationType(4);
                ITOMEEDataTransfer.getInstance().sendData(sendDo,563,1);
            } 
            // Default rules are dropped from the default-rule cache and, on central, the delete
            // criteria are forwarded with code 611; user-defined rules instead lose their
            // "AlarmProfile_<id>" topology object and notify the handler.
            if(isDefaultRule) {
                DefaultAlarmRuleHandler.getInstance().removeClonedRuleFromCache(alarmProfile);
                if(NmsUtil.isCentral){
                    ITOMEEDataTransfer.getInstance().sendData("delete", cri,611, null);
                }
            } else {
                NmsWrapperUtil.getTopoAPI().deleteObjectAndSubElements("AlarmProfile_" + alarmProfile.getProfileID());
                AlarmProfileHandler.getInstance().notifyUpdate(alarmProfile,"delete",false);
            }   
            this.doAlarmAudit("delete", alarmProfile.getProfileName(), true);
        }
        catch (Exception ee) {
             OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred while deleting an alarmProfile :: ", ee);
             this.doAlarmAudit("delete", alarmProfile.getProfileName(), false);
        }
        Properties temp = new Properties();
        temp.setProperty("success",""+res);
        temp.setProperty("profileName",alarmProfile.getProfileName());
        return temp;
    }

    /**
     * Builds an AlarmProfile from the profile row, its association rows and its DefaultAlarmRules
     * row; returns null when the id is not found or the query fails, which manageAlarmProfile
     * checks for.
     */
    public AlarmProfile getAlarmProfileObject(long profileID)
    {
        AlarmProfile alarmProfileObj = null;

        try {
            SelectQueryImpl sqi = new SelectQueryImpl(new Table("AlarmProfile"));
            sqi.addSelectColumn(new Column("AlarmProfile", "*"));
            sqi.addSelectColumn(new Column("AlarmProfileAssociation", "*"));
            sqi.addSelectColumn(new Column("DefaultAlarmRules", "*"));

            sqi.addJoin(new Join("AlarmProfile", "AlarmProfileAssociation", new String[]{"ProfileId"}, new String[]{"ProfileId"}, Join.LEFT_JOIN));
            sqi.addJoin(new Join("AlarmProfile", "DefaultAlarmRules", new String[]{"ProfileId"}, new String[]{"ProfileId"}, Join.LEFT_JOIN));
            sqi.setCriteria(new Criteria(new Column("AlarmProfile", "ProfileId"), profileID, Criteria.EQUAL));
            DataObject alarmProfileDObj = DataAccess.get(sqi);

            if (!alarmProfileDObj.isEmpty()) {
                Row alarmProfileRow = alarmProfileDObj.getFirstRow("AlarmProfile");    
                Iterator associateItr = alarmProfileDObj.getRows("AlarmProfileAssociation", alarmProfileRow);
                // A profile with no DefaultAlarmRules row is marked as cloned; deleteAlarmProfile
                // uses this to decide whether a RuleType 3 profile may be removed.
                boolean isClonedRule = !alarmProfileDObj.getRows("DefaultAlarmRules", alarmProfileRow).hasNext();
                alarmProfileObj = AlarmProfileUtil.getInstance().getAlarmProfileObject(alarmProfileRow, associateItr,isClonedRule);
            }
        }
        catch (Exception e) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE,"Error occurred while creating an alarmProfile object for execution :: ", e);
        }

        return alarmProfileObj;
    }

    /**
     * Registers an unmanaged topology object of type "AlarmProfile" named "AlarmProfile_<id>" with
     * the profile name as display name; failures are only logged, so the save still reports
     * success.
     */
    public void addMOForAlarmProfile(long profileID, String profileName)
    {
        // Re-obtains the handle if the field is null, waiting in setTopoHandle until one is
        // returned.
        if(topoAPI == null){
            topoAPI = this.setTopoHandle();
        }
        try {
            ManagedObject mo = new ManagedObject();
            mo.setName("AlarmProfile_" + profileID);
            mo.setDisplayName(profileName);
            mo.setType("AlarmProfile");
            mo.setTester("usertest");
            mo.setUClass(null);
            mo.setManaged(false);
            topoAPI.addObject(mo);
        } catch (Exception ex) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "AlarmProfile#Error occurred while adding Profile into ManagedObject : ", ex);
        }
    }

    /**
     * Renames the profile's topology object to the new profile name; does nothing if no object
     * with that name exists.
     */
    public void updateMOForAlarmProfile(long profileID, String profileName)
    {
        ManagedObject mo = null;
        try {
            // The object is checked out, which is why the finally block must unlock it whether or
            // not the update succeeds.
            mo = topoAPI.checkOut("AlarmProfile_" + profileID, 5);
            if (mo != null) {
                mo.setDisplayName(profileName);
                topoAPI.updateObject(mo, true, false);
            }
        }catch (Exception ex) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE,"AlarmProfile#Error Occurred while updating ManagedObject : " + profileName, ex);
        } finally {
            try {
                if (mo != null) {
                    topoAPI.unlock(mo);
                }
            } catch (Exception ex) {
                OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE,"AlarmProfile#Error Occurred while unlocking ManagedObject : " + profileName, ex);
            }
        }
    }

    /**
     * Maps a RuleIdentifier to a device category string, returning "all" for any identifier not
     * listed; getAlarmProfile calls it only for RuleType 3 profiles.
     */
    public String getCategoryForRule(String ruleIdentifier) {
        String category = "all";
        switch(ruleIdentifier) {
            case "NEW_AP" :
            case "AP_REMOVED" :
            category =  "WirelessLANController";
            break;
            case "FCSW_PORT_CHG" :
            case "FCSW_CHG" : 
            category = "FCSwitch";
            break;
            case "TAPELIB_CHG" : 
            category = "TapeLibrary";
            break;
            case "UCS" : 
            category = "UCS";
            break;
            case "UPS" : 
            category = "UPS";
            break;
            case "PRINTER" :
            category = "Printer";
            break;
            case "MERAKI_DEV_DECOM" :
            case "MERAKI_NET_DECOM" :
            category = "MerakiController";
            break;
            case "SD_SITE_CHG" :
            case "SD_TUNNEL_CHG" :
            case "SD_SITE_DECOM" :
            case "SD_TUNNEL_DECOM" :
            category = "SDWAN";
            break;
        }
        return category;
    } 

    /**
     * Returns the sub-categories shown for a rule. CRED_TEST and POLL_FAILURE give an empty list
     * on central, otherwise protocol entries; any other identifier gives at most one entry. For
     * example "BGP_FLAP" yields one map with identifier "BGP_FLAP" and the localized "Devices with
     * BGP Monitors", and an unlisted identifier yields an empty list.
     */
    public List<Map<String,String>> getSubCategoriesForRule(String ruleIdentifier) {
        List<Map<String,String>> subCategories = new ArrayList<Map<String,String>>();  
        switch(ruleIdentifier) {
            case "CRED_TEST" :
            case "POLL_FAILURE" :
            if(NmsUtil.isCentral) {
                break;
            }
            Map<String, String> tempMap = new HashMap<>();
            // The WMI entry is offered only when the JVM's os.name contains "Windows"; SNMP and
            // CLI entries are always added in this branch.
            if(System.getProperty("os.name").contains("Windows"))
            {   
                tempMap.put("identifier","PROTOCOL_WMI");
                tempMap.put("displayText",NmsUtil.GetString("WMI Credential Devices"));
                subCategories.add(tempMap);                        
            }
            // A new map is created for each entry so the list items do not share one instance.
            tempMap = new HashMap<>();
            tempMap.put("identifier","PROTOCOL_SNMP");
            tempMap.put("displayText",NmsUtil.GetString("SNMP Credential Devices"));
            subCategories.add(tempMap);
            tempMap = new HashMap<>();
            tempMap.put("identifier","PROTOCOL_CLI");
            tempMap.put("displayText",NmsUtil.GetString("CLI Credential Devices"));
            subCategories.add(tempMap);
            break;
            default :
            // An empty display text means the identifier has no special category, and nothing is
            // added.
            String displayText = this.getDisplayTextForSplCategory(ruleIdentifier);
            if(!"".equals(displayText)) {
                Map<String, String> tempMap1 = new HashMap<>();
                tempMap1.put("identifier",ruleIdentifier);
                tempMap1.put("displayText",displayText);
                subCategories.add(tempMap1);
            }
            break;
        }
        return subCategories;
    }

    /**
     * Maps identifiers to localized group labels; the empty string is the "no category" result
     * that getSubCategoriesForRule tests for.
     */
    private String getDisplayTextForSplCategory(String ruleIdentifier) {
        String displayText;
        switch(ruleIdentifier) {
            case "CRED_TEST" :
            displayText = NmsUtil.GetString("webclient.credential.devices.report");
            break;
            case "STACK_NUM_CHG" :
            case "STACK_STATE_CHG" : 
            case "STACK_ROLE_CHG" :  
            displayText = NmsUtil.GetString("Stack Switch");
            break;
            case "BGP_FLAP" :
            case "BGP_PEER_CHG" :
            displayText = NmsUtil.GetString("Devices with BGP Monitors");
            break;
            case "F5_MEMBER_AVAIL" :
            case "F5_MEMBER_ENABLED" :
            case "F5_VS_AVAIL" :
            case "F5_VS_ENABLED" :
            displayText = NmsUtil.GetString("F5 Load Balancers");
            break;
            case "KEMP_RS_EXCEEDED" :
            case "KEMP_RS_STATE" :
            case "KEMP_VS_EXCEEDED" :
            case "KEMP_VS_STATE" :
            displayText = NmsUtil.GetString("Kemp Load Balancers");
            break;
            case "IPSLA_VOIP" :
            displayText = NmsUtil.GetString("VoIP Monitor");
            break;
            case "IPSLA_ECHO" :
            displayText = NmsUtil.GetString("IPSLA Echo");
            break;
            case "AGENT_STATE" :
            displayText = NmsUtil.GetString("Agent Devices");
            break;
            case "VPN_TUNNEL_STATUS" :
            displayText = NmsUtil.GetString("Devices with VPN Tunnels");
            break;
            case "HW_SENSOR_STATUS" :
            displayText = NmsUtil.GetString("Devices with Hardware Sensors");
            break;
            case "INVENTORY_METRICS" :
            displayText = NmsUtil.GetString("Devices with Inventory Monitors");
            break;
            case "NET_PATH_DOWN" :
            displayText = NmsUtil.GetString("Devices with Network Path Monitors");
            break;
            case "STORAGE_ARRAY_CHG" :
            case "STORAGE_DISK_CHG" :
            displayText = NmsUtil.GetString("Storage Array Devices");
            break;
            default :
            displayText = "";
            break;
        }
        return displayText;
    }

    /**
     * Chooses the success or failure audit operation and message for "save", "manage" or "delete",
     * using level 3 for success and 1 for failure, and formats the localized message with the
     * profile name as its first argument. Any other action leaves the id at -1 and the description
     * null.
     */
    public void doAlarmAudit(String action, String profileName, boolean isSuccess)
    {
        Map auditOperations = OpManagerServerUtil.auditOperations;
        long operationID = -1;
        String description = null;
        int level = 3;
        if (action.equals("save") && isSuccess) {
            // Each audit operation id is looked up by resource key in the shared auditOperations
            // map and unboxed from a Long.
            operationID = ((Long) auditOperations.get("webclient.alarmprofile.save.success")).longValue();
            description = MessageFormat.format(NmsUtil.GetString("webclient.alarmprofile.saveprofile.success"), new Object[]{profileName});
        }
        else if (action.equals("save")) {
            operationID = ((Long) auditOperations.get("webclient.alarmprofile.save.failure")).longValue();
            description = MessageFormat.format(NmsUtil.GetString("webclient.alarmprofile.saveprofile.failure"), new Object[]{profileName});
            level = 1;
        }

        else if (action.equals("manage") && isSuccess) {
            operationID = ((Long) auditOperations.get("webclient.alarmprofile.manage.success")).longValue();
            description = MessageFormat.format(NmsUtil.GetString("webclient.alarmprofile.manage.success"), new Object[]{profileName});
        } else if (action.equals("manage")) {
            operationID = ((Long) auditOperations.get("webclient.alarmprofile.manage.failure")).longValue();
            description = MessageFormat.format(NmsUtil.GetString("webclient.alarmprofile.manage.failure"), new Object[]{profileName});
            level = 1;
        }

        else if (action.equals("delete") && isSuccess) {
            operationID = ((Long) auditOperations.get("webclient.alarmprofile.delete.success")).longValue();
            description = MessageFormat.format(NmsUtil.GetString("webclient.alarmprofile.delete.success"), new Object[]{profileName});
        } else if (action.equals("delete")) {
            operationID = ((Long) auditOperations.get("webclient.alarmprofile.delete.failure")).longValue();
            description = MessageFormat.format(NmsUtil.GetString("webclient.alarmprofile.delete.failure"), new Object[]{profileName});
            level = 1;
        }

        AuditUtil.getInstance().doAudit(Long.valueOf(operationID), description, level, null);
    }

    /**
     * Stores the current time in milliseconds as LastExecutedTime, which getAlarmProfiles formats
     * as the last trigger time for every rule type except 2; errors are logged only.
     */
    public void updateLastTriggeredTime(long profileID){
        try
        {   
            UpdateQuery updateQry = new UpdateQueryImpl("AlarmProfile");
            updateQry.setUpdateColumn("LastExecutedTime", System.currentTimeMillis());
            updateQry.setCriteria(new Criteria(new Column("AlarmProfile", "ProfileId"), profileID, Criteria.EQUAL));
            DataAccess.update(updateQry);
        }
        catch (Exception e){
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE,"AlarmProfile#Error occurred while updating last triggered time : "+profileID,e);
        }
    }

    /**
     * Polls NmsUtil for the TopoAPI every 100 ms until it is non-null, then sleeps once more
     * before returning; an interrupt during the sleep is logged and polling continues.
     */
    private TopoAPI setTopoHandle() {
        while(topoAPI == null) {
            topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            try{
                Thread.sleep(100);
            } catch (Exception e) {
                OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "AlarmProfileAPIError : setTopoHandle error ", e);
            }
        } 
        return topoAPI;
    }  

    /**
     * Mutates the given criteria object: for each top-level entry whose scopeType string parses to
     * 1, the comma-separated MOIDs in scopeValue, e.g. "12,34", are resolved from ManagedObject
     * and stored under selectedItems as maps of moid, displayName, name and an Interface or Device
     * type. Entries with other scope types are left unchanged.
     */
    private void setSelectedMOIDDetails(JSONObject triggerJSON) throws Exception {
        // An empty criteria object has nothing to enrich and returns at once.
        if (triggerJSON.isEmpty()) {
            return;
        }
        for(String logicalKey : triggerJSON.keySet()) {
            // Each top-level value is cast to JSONObject, so every entry must itself be an object
            // with scopeType and scopeValue strings.
            JSONObject criteriaJSON = (JSONObject) triggerJSON.get(logicalKey);
            if(Integer.parseInt(criteriaJSON.getString("scopeType")) == 1) {
                ArrayList<Long> moids = new ArrayList<Long>();
                for(String moid : criteriaJSON.getString("scopeValue").split(",")) {
                    moids.add(Long.parseLong(moid));
                }
                ArrayList<HashMap<String,Object>> selectedItems =  new ArrayList<HashMap<String,Object>>();
                SelectQuery sq = new SelectQueryImpl(new Table("ManagedObject"));
                sq.addSelectColumn(new Column("ManagedObject", "*"));
                sq.setCriteria(new Criteria(new Column("ManagedObject", "MOID"), moids.toArray(), Criteria.IN));
                DataObject moDO = DataAccess.get(sq);
                Iterator moRows = moDO.getRows("ManagedObject");
                while(moRows.hasNext()) {
                    Row moRow = (Row)moRows.next();
                    HashMap<String,Object> moMap = new HashMap<String,Object>();
                    moMap.put("moid", moRow.get("MOID"));
                    moMap.put("displayName", moRow.get("DISPLAYNAME"));
                    moMap.put("name", moRow.get("NAME"));
                    String type = "Interface".equals(moRow.get("TYPE")) ? "Interface" : "Device";
                    moMap.put("type", type);
                    selectedItems.add(moMap);
                }
                // The list is stored in the same JSONObject the caller holds, which
                // getAlarmProfile then converts to a map.
                criteriaJSON.put("selectedItems",selectedItems);
            }
        }
    }
}
