/*
 * Loads alarm-profile rules and the criteria definitions they are built from, keeps them in
 * memory, and provides helpers to evaluate and report them. The singleton constructor reads the
 * settings rows and AlarmProfileCriteria.xml into criteria groups, then calls
 * initialiseAlarmProfiles. That method turns each database row into an AlarmProfile through
 * getAlarmProfileObject, which also fills the static MOID-to-profile association map and builds
 * execution queries. The criteria groups must be loaded before any profile is built, because
 * trigger criteria are resolved against them. validateCondition evaluates a trigger pattern once
 * each criterion's result is known, and formatAlarmMessage fills the message placeholders.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.CustomFieldCacheHandler;
import com.adventnet.me.opmanager.server.util.OpmanagerLogicalGroupCache;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.fault.util.DefaultAlarmRuleHandler;
import com.calvodex.opmanager.server.advancedreports.AdvReportsConstants;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parsed criteria groups and settings belong to the single instance, while the profile,
 * association and dynamic-criteria maps are static and so shared by every caller of this class.
 */
public class AlarmProfileUtil {

    /**
     * Created lazily by getInstance; never reset in the shown code.
     */
    private static AlarmProfileUtil handle = null;
    /**
     * Keyed by the CRITERIAGROUP ID attribute and filled only by the constructor; profile
     * building, query building and criteria lookup all read it.
     */
    private final Map<Integer, AlarmProfileCriteriaGroup> criteriaHandlers = new HashMap<>();
    /**
     * Per criteria-group list of criteria loaded from the group's own query rather than from XML;
     * loadDynamicCriteriaMap replaces an entry, and getDynamicCriteriaList fills it on first use.
     */
    private static HashMap<Integer, ArrayList<AlarmProfileCriteria>> dynamicCriteriaMap = new HashMap<>();

    // <ProfileID, AlarmProfile>
    public static ConcurrentHashMap<Long, AlarmProfile> alarmProfiles = new ConcurrentHashMap<>();
    // <MOID, Set<ProfileID>> - Reverse mapping for quick lookup
    public static ConcurrentHashMap<Long, Set<Long>> alarmProfileAssociation = new ConcurrentHashMap<>();
    /**
     * PropertyName to PropertyValue pairs from the AlarmProfileSettings table, read by
     * getMaxProfileLimit.
     */
    private final Properties settingsProps = new Properties();
    /**
     * Maps lower-case day names to Calendar.DAY_OF_WEEK numbers, where Sunday is 1 and Saturday is
     * 7. validBusinessHour looks up business-hour keys here, so a key not in this map yields null
     * and fails when unboxed to int.
     */
    private final Map<String , Integer> dayOfWeek = new HashMap<String , Integer>(){{
                                                                    put("monday", 2);
                                                                    put("tuesday", 3);
                                                                    put("wednesday", 4);
                                                                    put("thursday", 5);
                                                                    put("friday", 6);
                                                                    put("saturday", 7);
                                                                    put("sunday", 1);
                                                                }};

    /**
     * Synchronized so the costly constructor, which queries the database and parses XML, runs once
     * even when the first calls arrive together.
     */
    public synchronized static AlarmProfileUtil getInstance() {
        if (handle == null) {
            handle = new AlarmProfileUtil();
        }
        return handle;
    }

    /**
     * Parses the XML in three passes whose order matters: FILTERGROUP first, then
     * ADDITIONALVALUEGROUP, which refers to filters by name, then CRITERIAGROUP, which refers to
     * both. Any exception is logged and the instance is still returned with whatever had been
     * loaded up to that point.
     */
    private AlarmProfileUtil() {
        try {
            // Parse AlarmProfileSettings
            SelectQuery aps = new SelectQueryImpl(new Table("AlarmProfileSettings"));
            aps.addSelectColumn(new Column("AlarmProfileSettings", "*"));
            Iterator itaps = DataAccess.get(aps).getRows("AlarmProfileSettings");
            while (itaps.hasNext()) {
                Row row = (Row) itaps.next();
                // When two rows share a PropertyName, the later row's value replaces the earlier
                // one.
                this.settingsProps.setProperty((String) row.get("PropertyName"), (String) row.get("PropertyValue"));
            }

            // Parse criteria attributes
            HashMap<String, ArrayList<HashMap<String, String>>> defaultFilters = new HashMap<>();
            DocumentBuilder builder = XmlUtil.getSafeDocumentBuilder();
            // Read from the server's configuration directory on every construction of the
            // singleton, so it happens once per run.
            Document document = builder.parse(FileConstants.CONF_ACTUALDIR + File.separator + "AlarmProfileCriteria.xml");

            // getElementsByTagName searches the whole document, so a FILTERGROUP is found wherever
            // it is nested.
            NodeList filterGroupNodes = document.getElementsByTagName("FILTERGROUP");

            for (int i = 0; i < filterGroupNodes.getLength(); i++) {
                Node filterGroupNode = filterGroupNodes.item(i);
                // A filter group becomes a list of key/value maps, from each child's NAME and
                // VALUE attributes; these later map stored values to display labels.
                String filterName = ((Element) filterGroupNode).getAttribute("NAME");
                ArrayList<HashMap<String, String>> al = new ArrayList<>();
                NodeList filterNodes = filterGroupNode.getChildNodes();

                for (int j = 0; j < filterNodes.getLength(); j++) {
                    // Text and whitespace nodes between elements are skipped, so only element
                    // children become entries.
                    if (filterNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
                        Element filterElement = (Element) filterNodes.item(j);
                        HashMap<String, String> tempMap = new HashMap<>();
                        tempMap.put("key", filterElement.getAttribute("NAME"));
                        tempMap.put("value", filterElement.getAttribute("VALUE"));
                        al.add(tempMap);
                    }
                }
                // A repeated group NAME replaces the list stored for the earlier group.
                defaultFilters.put(filterName, al);
            }

            // Named lists of extra value criteria; a CRITERIAGROUP selects one of them through its
            // VALUETYPES attribute.
            HashMap<String, ArrayList<AlarmProfileCriteria>> defaultValueTypes = new HashMap<>();
            NodeList valueGroupNodes = document.getElementsByTagName("ADDITIONALVALUEGROUP");

            for (int i = 0; i < valueGroupNodes.getLength(); i++) {
                Node valueGroupNode = valueGroupNodes.item(i);
                String valueGroupName = ((Element) valueGroupNode).getAttribute("NAME");
                ArrayList<AlarmProfileCriteria> al = new ArrayList<>();
                NodeList valueNodes = valueGroupNode.getChildNodes();

                for (int j = 0; j < valueNodes.getLength(); j++) {
                    if (valueNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
                        AlarmProfileCriteria criteria = new AlarmProfileCriteria();
                        Element valueElement = (Element) valueNodes.item(j);
                        criteria.columnName = valueElement.getAttribute("NAME");
                        criteria.displayName = valueElement.getAttribute("VALUE");
                        criteria.unit = valueElement.getAttribute("UNIT");
                        // The TYPE text is converted by getCriteriaType into the numeric column
                        // type used elsewhere.
                        criteria.columnType = criteria.getCriteriaType(valueElement.getAttribute("TYPE"));
                        // A DEFAULTFILTER name that matches no FILTERGROUP gives a null filter
                        // list.
                        criteria.defaultFilter = defaultFilters.get(valueElement.getAttribute("DEFAULTFILTER"));
                        al.add(criteria);
                    }
                }
                defaultValueTypes.put(valueGroupName, al);
            }

            NodeList criteriaGroupNodes = document.getElementsByTagName("CRITERIAGROUP");

            for (int i = 0; i < criteriaGroupNodes.getLength(); i++) {
                Node criteriaGroupNode = criteriaGroupNodes.item(i);
                Element criteriaGroupElement = (Element) criteriaGroupNode;

                // Integer.valueOf throws on a missing or non-numeric ID, which jumps to the catch
                // and stops parsing every group after this one.
                Integer id = Integer.valueOf(criteriaGroupElement.getAttribute("ID"));
                String groupName = criteriaGroupElement.getAttribute("NAME");
                String groupDisplayName = criteriaGroupElement.getAttribute("DISPLAYNAME");
                String tableJoin = criteriaGroupElement.getAttribute("TABLEJOIN");
                String tableAlias = criteriaGroupElement.getAttribute("TABLEALIAS");
                String query = criteriaGroupElement.getAttribute("QUERY");
                String keyQuery = criteriaGroupElement.getAttribute("KEYQUERY");
                String module = criteriaGroupElement.getAttribute("MODULE");
                String dynamicModel = criteriaGroupElement.getAttribute("dynamicModel");
                String valueTypes = criteriaGroupElement.getAttribute("VALUETYPES");

                // A VALUETYPES name with no matching ADDITIONALVALUEGROUP passes null as the
                // group's value types.
                AlarmProfileCriteriaGroup aplGroup = new AlarmProfileCriteriaGroup(
                        id, groupName, groupDisplayName, tableJoin, tableAlias, query,
                        keyQuery, module, dynamicModel, defaultValueTypes.get(valueTypes)
                );

                // Each element child of the group becomes one static criterion, carrying its own
                // optional table join and alias.
                NodeList criteriaNodes = criteriaGroupNode.getChildNodes();

                for (int j = 0; j < criteriaNodes.getLength(); j++) {
                    if (criteriaNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
                        Element criteriaElement = (Element) criteriaNodes.item(j);

                        String name = criteriaElement.getAttribute("NAME");
                        String displayName = criteriaElement.getAttribute("DISPLAYNAME");
                        String columnType = criteriaElement.getAttribute("TYPE");
                        String defaultFilterName = criteriaElement.getAttribute("DEFAULTFILTER");
                        String unit = criteriaElement.getAttribute("UNIT");
                        String innerTableAlias = criteriaElement.getAttribute("TABLEALIAS");
                        String innerTableJoin = criteriaElement.getAttribute("TABLEJOIN");

                        aplGroup.addCriteria(
                                new AlarmProfileCriteria(
                                        name, displayName, columnType,
                                        defaultFilters.get(defaultFilterName),
                                        unit, innerTableJoin, innerTableAlias
                                )
                        );
                    }
                }
                // A repeated ID replaces the earlier group in the map.
                this.criteriaHandlers.put(id, aplGroup);
            }

            // Criteria handlers must be parsed before the alarm profiles are initialised
            initialiseAlarmProfiles(-1);

        } catch (Exception e) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Failed to initialize AlarmProfile", e);
        }
    }

    public Map<Integer, AlarmProfileCriteriaGroup> getCriteriaHandlers() {
        return this.criteriaHandlers;
    }

    /**
     * Used by isProfileExceeded to compare the stored rule count against the configured limit.
     */
    public int getAlarmProfileCount() {
        // Exclude default alarm rules
        return (DBQueryUtil.getDataAsInt("SELECT COUNT(ProfileId) FROM AlarmProfile where RuleType !=3"));
    }

    public int getMaxProfileLimit() {
        if (this.settingsProps.getProperty("maxProfileLimit") != null) {
            // Integer.parseInt throws NumberFormatException when the stored value is not a whole
            // number.
            return Integer.parseInt(this.settingsProps.getProperty("maxProfileLimit"));
        } else {
            return 100; // Default value in case the property is not set
        }
    }

    /**
     * The check uses >=, so reaching the limit already counts as exceeded: with a limit of 100, a
     * count of 99 gives false and a count of 100 gives true.
     */
    public boolean isProfileExceeded() {
        if (getAlarmProfileCount() >= getMaxProfileLimit()) {
            return true;
        }
        return false;
    }

    /**
     * With -1, as the constructor passes, loads managed profiles plus every RuleType 3 row. A
     * positive ruleType loads only rows of that type, managed or not. Entries are added or
     * replaced in the caches but never removed here, so a profile no longer returned by the query
     * stays cached.
     */
    public void initialiseAlarmProfiles(int ruleType) {
        try {
            // Only a RuleType 3 reload empties the default-rule cache first; other reloads
            // overwrite entries in place.
            if(ruleType == 3) {
                // Default rule - Clear existing cache and reload all default alarm rules from DB
                DefaultAlarmRuleHandler.defaultAlarmRules.clear();
            }
            SelectQueryImpl sqi = new SelectQueryImpl(new Table("AlarmProfile"));
            sqi.addSelectColumn(new Column("AlarmProfile", "*"));
            sqi.addSelectColumn(new Column("AlarmProfileAssociation", "*"));
            sqi.addSelectColumn(new Column("DefaultAlarmRules", "*"));
            // Left joins keep profiles that have no association rows or no DefaultAlarmRules row,
            // and those are the cases the later checks rely on.
            sqi.addJoin(new Join("AlarmProfile", "AlarmProfileAssociation", new String[]{"ProfileId"}, new String[]{"ProfileId"}, Join.LEFT_JOIN));
            sqi.addJoin(new Join("AlarmProfile", "DefaultAlarmRules", new String[]{"ProfileId"}, new String[]{"ProfileId"}, Join.LEFT_JOIN));

            // Managed profiles and all default rules (RuleType = 3), unless a specific rule type is requested
            Criteria crit = new Criteria(new Column("AlarmProfile", "Manage"), Boolean.valueOf(true), Criteria.EQUAL);
            crit = crit.or(new Criteria(new Column("AlarmProfile", "RuleType"), Integer.valueOf(3), Criteria.EQUAL));
            
            // A positive ruleType replaces the whole criteria, dropping the Manage condition; zero
            // or a negative value keeps the combined managed-or-default criteria.
            if(ruleType > 0) {
                crit = new Criteria(new Column("AlarmProfile", "RuleType"), Integer.valueOf(ruleType), Criteria.EQUAL);
            }
            sqi.setCriteria(crit);

            DataObject alarmProfileDObj = DataAccess.get(sqi);
            // An empty result skips everything below, including initDefaultRules.
            if (!alarmProfileDObj.isEmpty()) {
                Iterator iter = alarmProfileDObj.getRows("AlarmProfile");

                while (iter.hasNext()) {
                    Row alarmProfileRow = (Row) iter.next();
                    // getRows with a parent row returns only the joined rows of that profile.
                    Iterator associateItr = alarmProfileDObj.getRows("AlarmProfileAssociation", alarmProfileRow);
                    
                    // A profile without a DefaultAlarmRules entry is treated as a cloned rule
                    boolean isClonedRule = !alarmProfileDObj.getRows("DefaultAlarmRules", alarmProfileRow).hasNext();

                    // Building the object also adds this profile to the association cache, even
                    // for rows that are not stored in alarmProfiles below.
                    AlarmProfile alarmProfileObj = getAlarmProfileObject(alarmProfileRow, associateItr, isClonedRule);
                    // Only RuleType 1 and 2 reach alarmProfiles; RuleType 3 goes to the
                    // default-rule cache, and any other type is built and then dropped.
                    if (alarmProfileObj.getRuleType() != 1 && alarmProfileObj.getRuleType() != 2) {
                        // For default rules, even when not managed, it will be in the cache for reference purpose
                        if(alarmProfileObj.getRuleType() == 3) {
                            DefaultAlarmRuleHandler.defaultAlarmRules.put(alarmProfileObj.getProfileID(), alarmProfileObj);
                        }
                        continue;
                    }
                    // A profile whose ID is already cached is replaced by the newly built object.
                    this.alarmProfiles.put(alarmProfileObj.getProfileID(), alarmProfileObj);
                }

                // When loading all rules or the default rules, initiate the default rules in the cache.
                if (ruleType == -1 || ruleType == 3) {
                    // Runs after the loop, so the default-rule cache is complete when it starts.
                    DefaultAlarmRuleHandler.getInstance().initDefaultRules();
                }
            }
        } catch (Exception e) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "AlarmProfile initialization failed with following err", e);
        }
    }

    /**
     * Copies the profile columns, collects the associated MOIDs, turns the TriggerCriteria and
     * RearmCriteria JSON into CriteriaModel maps keyed by logical ID, and for non-default rules
     * sets the sub-module, time window and queries. Each trigger criterion's "id" must name a
     * criteria group loaded by the constructor, since that group is dereferenced while resolving
     * display names.
     */
    public AlarmProfile getAlarmProfileObject(Row alarmProfileRow, Iterator associateItr, boolean isClonedRule) {
        AlarmProfile alarmProfileObj = new AlarmProfile();
        alarmProfileObj.setProfileID((Long) alarmProfileRow.get("ProfileId"));
        alarmProfileObj.setProfileName((String) alarmProfileRow.get("Name"));
        alarmProfileObj.setDesc((String) alarmProfileRow.get("Description"));
        alarmProfileObj.setManage((Boolean) alarmProfileRow.get("Manage"));
        alarmProfileObj.setModule((Integer) alarmProfileRow.get("ModuleId"));
        alarmProfileObj.setTimeInterval((Integer) alarmProfileRow.get("TimeInterval"));
        alarmProfileObj.setTimeUnit((String) alarmProfileRow.get("TimeUnit"));
        alarmProfileObj.setConsecutiveTime((Integer) alarmProfileRow.get("ConsecutiveTime"));
        alarmProfileObj.setTriggerSeverity((Integer) alarmProfileRow.get("TriggerSeverity"));
        alarmProfileObj.setRearmSeverity((Integer) alarmProfileRow.get("RearmSeverity"));
        alarmProfileObj.setTriggerMessage((String) alarmProfileRow.get("TriggerMessage"));
        alarmProfileObj.setRearmMessage((String) alarmProfileRow.get("RearmMessage"));
        alarmProfileObj.setAlarmSource((Long) alarmProfileRow.get("AlarmSource"));
        alarmProfileObj.setResetTrigger((Boolean) alarmProfileRow.get("ResetTrigger"));
        alarmProfileObj.setTriggerMatchCondition((String) alarmProfileRow.get("TriggerPattern"));
        alarmProfileObj.setRearmMatchCondition((String) alarmProfileRow.get("RearmPattern"));
        alarmProfileObj.setRegionID((Long) alarmProfileRow.get("RegionId"));
        alarmProfileObj.setCustomerID((Long) alarmProfileRow.get("CustomerId"));
        alarmProfileObj.setTriggerWorkflow(alarmProfileRow.getLong("TriggerWorkflowId"));
        alarmProfileObj.setRearmWorkflow(alarmProfileRow.getLong("RearmWorkflowId"));
        alarmProfileObj.setTriggerNotification(alarmProfileRow.getLong("TriggerNotificationID"));
        alarmProfileObj.setRearmNotification(alarmProfileRow.getLong("RearmNotificationID"));
        alarmProfileObj.setRuleType(alarmProfileRow.getInt("RuleType"));
        alarmProfileObj.setClonedRule(isClonedRule);

        // Example: module 2 with RuleType 2 gives alarm type 2, while module 2 with RuleType 1, or
        // module 1 with RuleType 2, gives 1.
        int alarmType = (alarmProfileObj.getModule() == 2 && alarmProfileObj.getRuleType() == 2) ? 2 : 1;
        alarmProfileObj.setAlarmType(alarmType);

        // Association information - IMPORTANT: Always populate alarmProfileAssociation cache regardless of selectedItemsList
        ArrayList<Long> selectedItemsList = new ArrayList<>();

        // True if RuleType == 3 and For default rules in trigger criteria each criteria will have triggerEvent as key with eventtype as value.
        boolean isDefaultRule = alarmProfileObj.getRuleType() == 3;

        // Each association row adds its Moid to the profile's list and the profile ID to that
        // MOID's set. Sets only grow here; updateAlarmProfileAssociationCache is the code that
        // removes IDs.
        while (associateItr.hasNext()) {
            Row row = (Row) associateItr.next();
            selectedItemsList.add((Long) row.get("Moid"));
            // Update alarmProfileAssociation cache as MOID : ProfileIDs. Ensure that the set is initialized
            alarmProfileAssociation.computeIfAbsent(row.getLong("Moid"), k -> new HashSet<>()).add(row.getLong("ProfileId"));
        }

        OpManagerLogger.ALARMPROFILE_OUT.log(Level.FINE, "AlarmProfile Association Cache initialized : " + alarmProfileAssociation);

        // Log error if selectedItemsList is empty for non-default rules
        if (!isDefaultRule && selectedItemsList.isEmpty()) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "The selected items are not available and the group or selected device might get deleted");
        }

        alarmProfileObj.setSelectedItems(selectedItemsList);

        HashMap<Integer, CriteriaModel> triggerCriteriaMap = new HashMap<>();
        HashMap<Integer, CriteriaModel> rearmCriteriaMap = new HashMap<>();
        // The column must hold a JSON object text whose keys are numeric logical IDs; a
        // non-numeric key makes Integer.parseInt throw.
        JSONObject triggerJSON = new JSONObject((String) alarmProfileRow.get("TriggerCriteria"));
        Iterator<String> triggerKeys = triggerJSON.keys();

        while (triggerKeys.hasNext()) {
            String key = triggerKeys.next();
            int logicalID = Integer.parseInt(key);

            // In a default rule, logical ID 1 holds the event type in its "value" field instead of
            // a criterion, so it is kept out of triggerCriteriaMap.
            if(isDefaultRule && logicalID == 1) {
                alarmProfileObj.setRuleEventType(triggerJSON.getJSONObject(key).get("value").toString());
                alarmProfileObj.setRuleIdentifier(alarmProfileRow.getString("RuleIdentifier"));
            } else {
                JSONObject critObj = triggerJSON.getJSONObject(key);
                // The "id" field names the criteria group, and "name" names the column within that
                // group.
                int critGroupId = Integer.parseInt(critObj.get("id").toString());

                // Match the criteria name with its AlarmProfileCriteria object to get the display name, unit, etc.
                AlarmProfileCriteria criteriaObj = getCriteriaObject(critGroupId, critObj.get("name").toString(), criteriaHandlers.get(critGroupId));
                String critDisplayName = critObj.get("name").toString();
                // Custom-field groups get their display name from the custom-field cache, looked
                // up by the stored name. The group DEVICE_CUSTOM_FIELDS selects device fields; any
                // other custom-field group selects interface fields.
                if("customField".equals(criteriaHandlers.get(critGroupId).getDynamicModel())) {
                    int customFieldType = "DEVICE_CUSTOM_FIELDS".equals(criteriaHandlers.get(critGroupId).getCriteriaGroupName()) ? CustomFieldCacheHandler.DEVICE_CUSTOM_FIELD : CustomFieldCacheHandler.INTERFACE_CUSTOM_FIELD;
                    critDisplayName = CustomFieldCacheHandler.getInstance().getAliasNameByUDFVal(critDisplayName, customFieldType);
                } else if(criteriaObj != null) {
                    critDisplayName = NmsUtil.GetString(criteriaObj.displayName);
                }

                // When the name matches no known criterion, the unit is empty and the display name
                // stays the raw name.
                String critUnits = criteriaObj != null ? NmsUtil.GetString(criteriaObj.unit) : "";
                // These fields are written into the object held inside triggerJSON, so the
                // CriteriaModel below and setTriggerCriteriaGroup later both see them.
                critObj.put("columnDisplayName", critDisplayName);
                critObj.put("unit", critUnits);
                CriteriaModel criteriaModel = new CriteriaModel(logicalID, critObj, criteriaHandlers.get(critGroupId), criteriaObj);
                triggerCriteriaMap.put(logicalID, criteriaModel);
            }
        }

        // Rearm criteria get no display name or unit lookup and no criteria object, and logical ID
        // 1 has no special meaning here.
        JSONObject rearmJSON = new JSONObject((String) alarmProfileRow.get("RearmCriteria"));
        Iterator<String> rearmKeys = rearmJSON.keys();

        while (rearmKeys.hasNext()) {
            String key = rearmKeys.next();
            int logicalID = Integer.parseInt(key);
            int criteriaID = Integer.parseInt(rearmJSON.getJSONObject(key).get("id").toString());
            CriteriaModel criteriaObj = new CriteriaModel(logicalID, rearmJSON.getJSONObject(key), criteriaHandlers.get(criteriaID), null);
            rearmCriteriaMap.put(logicalID, criteriaObj);
        }

        alarmProfileObj.setTriggerCriteria(triggerCriteriaMap);
		alarmProfileObj.setRearmCriteria(rearmCriteriaMap);
        // Default rules stop here, with no sub-module, time window or execution queries.
        if(!isDefaultRule) {
            int subModule;
            // For system rules, consecutive criteria with the same scope are grouped and
            // the CriteriaModelGroup objects are built from the grouped trigger JSON and pattern.
            if(alarmProfileObj.getRuleType() == 2) {
                // If system module alone we know it's for System Rules
                subModule = 4; // Not considering to create a query for this submodule
                // Set the triggerCriteriaGroup object correctly
                setTriggerCriteriaGroup(triggerJSON, alarmProfileObj.getTriggerMatchCondition(), triggerCriteriaMap, alarmProfileObj);
            } else {
                // Derive the submodule from the selected items and the module
                subModule = getSubModule(selectedItemsList, alarmProfileObj.getModule());
            }

            // Must come before setProfileExecutionQueries, which reads the sub-module when
            // building queries.
            alarmProfileObj.setSubModule(subModule);
            alarmProfileObj.setTimeWindow(alarmProfileRow.getLong("TimeWindow"));
            setProfileExecutionQueries(alarmProfileObj);
        }

        return alarmProfileObj;
    }

    /**
     * Only module 2 derives a sub-module; any other module returns -1. The first selected item is
     * read as a logical group ID in the group cache, and its groupType gives 1 for device, 2 for
     * interface and 5 for apmmonitors; any other groupType leaves -1. An empty list or a missing
     * cache entry falls back to 1.
     */
    public int getSubModule ( ArrayList<Long> selectedItemsList, int moduleID){
        int subModuleID = -1;

        if(moduleID == 2) {
            if(selectedItemsList.isEmpty()) {
                OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "The selected items are not available and the group or selected device might get deleted");
                subModuleID = 1; // default to devices if selectedItemsList is empty
            } else {
                // Only the first item is checked; the rest of the list does not affect the result.
                long groupID = selectedItemsList.get(0);
                Properties props = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(Long.valueOf(groupID));

                if (props != null && props.getProperty("groupType") != null) {
                    if (props.getProperty("groupType").equals("device")) {
                        subModuleID = 1;
                    } else if (props.getProperty("groupType").equals("interface")) {
                        subModuleID = 2;
                    }else if (props.getProperty("groupType").equals("apmmonitors")) {
                        subModuleID = 5;
                    }
                } else {
                    // This will happen when the selected group doesn't have the properties loaded in cache
                    OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "The group properties are not available in cache and the group or selected device might get deleted");
                    subModuleID = 1; // default to devices if properties are not available
                }
            }
        }
        return subModuleID;
    }

    /*
        This function will load the properties of all criteria groups
    */
    public HashMap<String, Object> getCriteriaProps(ArrayList<Long> selectedItems, int moduleID, int ruleType) {
        HashMap<String, Object> toRet = new HashMap<>();
        int subModuleID = getSubModule(selectedItems, moduleID);
        ArrayList<HashMap<String, Object>> al = new ArrayList<>();
        if (ruleType == 2) {
            // RuleType 2 always uses the group with ID 100, which must exist in the XML for
            // getProperties to be called on it.
            AlarmProfileCriteriaGroup handler = this.criteriaHandlers.get(100);
            HashMap<String, Object> criteriaMap = handler.getProperties(moduleID, subModuleID, selectedItems);
            if (criteriaMap != null) {
                ArrayList criteriaList = (ArrayList) criteriaMap.get("criteriaList");
                if (criteriaList != null && !criteriaList.isEmpty()) {
                    al.add(criteriaMap);
                }
            }
        } else {
            // A group is kept only when its module fits the requested module or sub-module and
            // getProperties returns a non-empty "criteriaList".
            for (Integer id : this.criteriaHandlers.keySet()) {
                AlarmProfileCriteriaGroup handler = this.criteriaHandlers.get(id);
                int handlerModuleID = handler.getModuleID();

                boolean isCriteriaApplicable = false;

                if (moduleID == 1) {
                    isCriteriaApplicable = (handlerModuleID == 1); // Show only device criteria groups
                } else if (moduleID == 3) {
                    isCriteriaApplicable = (handlerModuleID == 3); // Show only service criteria groups
                } else if (moduleID == 2) {
                    if (subModuleID == 1) {
                        isCriteriaApplicable = (handlerModuleID == 1); // Show only device criteria groups
                    } else if (subModuleID == 2) {
                        isCriteriaApplicable = (handlerModuleID == 3); // Show only interface criteria groups // Interface is part of module 3
                    } else if (subModuleID == 3) {
                        isCriteriaApplicable = true; // Show all criteria groups
                    }
                }

                if (isCriteriaApplicable) {
                    HashMap<String, Object> criteriaMap = handler.getProperties(moduleID, subModuleID, selectedItems);

                    if (criteriaMap != null) {
                        ArrayList criteriaList = (ArrayList) criteriaMap.get("criteriaList");
                        if (criteriaList != null && !criteriaList.isEmpty()) {
                            // Reloads the group's dynamic criteria from the database each time
                            // properties are requested, so later criteria lookups see current
                            // rows.
                            loadDynamicCriteriaMap(Integer.parseInt(criteriaMap.get("criteriaID").toString()), criteriaHandlers.get(criteriaMap.get("criteriaID")));
                            al.add(criteriaMap);
                        }
                    }
                }
            }

            // Natural String order is case-sensitive, so upper-case names sort before lower-case
            // ones.
            al.sort(Comparator.comparing(
                    (HashMap<String, Object> m) -> m.get("displayName").toString(),
                    Comparator.nullsLast(Comparator.naturalOrder())
            ));
        }
        toRet.put("criteriaDetails", al);

        // Each list holds key/value maps: the key is the operator token stored in criteria, and
        // the value is its label.
        HashMap<String, ArrayList<HashMap<String, String>>> operatorsMap = new HashMap<>();
        operatorsMap.put("TEXT", convertToKeyValuePair(getTextOperators()));
        operatorsMap.put("NUMERIC", convertToKeyValuePair(getNumericOperators()));
        operatorsMap.put("BOOLEAN", convertToKeyValuePair(getBooleanOperators()));
        toRet.put("operators", operatorsMap);

        return toRet;
    }

    public HashMap<String, String> getTextOperators() {
        HashMap<String, String> toRet = new HashMap<>();

        // Labels come from the resource bundle through NmsUtil.GetString, so they follow the
        // server's language.
        toRet.put("=", NmsUtil.GetString("webclient.admin.ruleaction.operator.equals"));
        toRet.put("!=", NmsUtil.GetString("webclient.admin.ruleaction.operator.notequals"));
        toRet.put("startsWith", NmsUtil.GetString("webclient.admin.ruleaction.operator.startswith"));
        toRet.put("endsWith", NmsUtil.GetString("webclient.admin.ruleaction.operator.endswith"));
        toRet.put("contains", NmsUtil.GetString("webclient.admin.ruleaction.operator.contains"));
        toRet.put("notContains", NmsUtil.GetString("webclient.admin.ruleaction.operator.notcontains"));
        toRet.put("isEmpty", NmsUtil.GetString("webclient.admin.ruleaction.operator.isempty"));
        toRet.put("isNotEmpty", NmsUtil.GetString("webclient.admin.ruleaction.operator.notempty"));

        return toRet;
    }

    public HashMap<String, String> getNumericOperators() {
        HashMap<String, String> toRet = new HashMap<>();

        // Numeric symbols serve as their own labels; strict greater-than and less-than are not
        // offered.
        toRet.put("=", "=");
        toRet.put("!=", "!=");
        toRet.put(">=", ">=");
        toRet.put("<=", "<=");
        toRet.put("isEmpty", NmsUtil.GetString("webclient.admin.ruleaction.operator.isempty"));
        toRet.put("isNotEmpty", NmsUtil.GetString("webclient.admin.ruleaction.operator.notempty"));

        return toRet;
    }

    public HashMap<String, String> getBooleanOperators() {
        HashMap<String, String> toRet = new HashMap<>();

        // Boolean criteria offer only equality and inequality.
        toRet.put("=", "=");
        toRet.put("!=", "!=");

        return toRet;
    }

    public boolean isAlarmProfileEmpty() {
        // Reads the static cache, so it reflects every profile loaded by any instance.
        return this.alarmProfiles.isEmpty();
    }

    /**
     * The list order follows HashMap iteration, not insertion order, so callers cannot rely on the
     * order of operators.
     */
    private ArrayList<HashMap<String, String>> convertToKeyValuePair(HashMap<String, String> reqMap) {
        ArrayList<HashMap<String, String>> al = new ArrayList<>();

        for (String key : reqMap.keySet()) {
            HashMap<String, String> tempMap = new HashMap<>();
            tempMap.put("key", key);
            tempMap.put("value", reqMap.get(key));
            al.add(tempMap);
        }
        return al;
    }

    /**
     * Looks up the rule's business hours by rule ID, a map from day name to "start-end" in whole
     * hours. It returns true when today matches an entry and the current time is from the start
     * hour up to the end hour's first minute. With "9-17", 08:59 gives false, 09:00 and 17:00 give
     * true, and 17:01 gives false; seconds are ignored. A rule with no entry gives false.
     */
    public boolean validBusinessHour(long ruleID) {
        Calendar timeNow = Calendar.getInstance();
        Map<String, String> businessHour = ReportUtil.businessHour.get(String.valueOf(ruleID));
        
        if(businessHour == null) {
                return false;
        }

        for (Map.Entry<String, String> entry : businessHour.entrySet()) {
            String timeWindow = entry.getValue();

            // Entries with a null value or without a dash are skipped; a part that is not a whole
            // number makes parseInt throw out of the method.
            if (timeWindow != null && timeWindow.contains("-")) {
                int startHour = Integer.parseInt(timeWindow.substring(0, timeWindow.indexOf("-")));
                int endHour = Integer.parseInt(timeWindow.substring(timeWindow.indexOf("-") + 1));
                // The key must be one of the lower-case names in dayOfWeek.
                int dayOfTheWeek = dayOfWeek.get(entry.getKey());
                if (timeNow.get(Calendar.DAY_OF_WEEK) == dayOfTheWeek &&
                        timeNow.get(Calendar.HOUR_OF_DAY) >= startHour &&
                        (timeNow.get(Calendar.HOUR_OF_DAY) < endHour || (timeNow.get(Calendar.HOUR_OF_DAY) == endHour && timeNow.get(Calendar.MINUTE) <= 0))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Default and system rules get no queries here. Modules 1 and 3 get one query for the whole
     * match condition, while module 2 gets one query per trigger criterion; any other module gets
     * no trigger query. Any exception is logged, leaving whatever queries were set before it.
     */
    public void setProfileExecutionQueries(AlarmProfile alarmProfile) {
        if (alarmProfile.getRuleType() == 3) {
            return;
        }
        try {
            if (alarmProfile.getRuleType() == 2) {
                // System rules use the trigger criteria groups set in getAlarmProfileObject()
                return;
            }
            // Module 1 and 3 use a single trigger query, module 2 uses one query per criteria
            if (alarmProfile.getModule() == 1 || alarmProfile.getModule() == 3) {
                AlarmProfileQueryBuilder triggerCB = new AlarmProfileQueryBuilder();
                alarmProfile.setTriggerQuery(triggerCB.buildCriteriaQuery(alarmProfile.getTriggerMatchCondition(), alarmProfile.getTriggerCriteria(), this.criteriaHandlers, alarmProfile.getModule(), alarmProfile.getSubModule(),
                        alarmProfile.getSelectedItems()));
            } else if (alarmProfile.getModule() == 2) {
                alarmProfile.setMultipleTriggerQueries(getScopedCriteriaQueries(alarmProfile, true));
            }
            // Rearm criteria queries are built only when there are any rearm criteria
            if (!alarmProfile.getRearmCriteria().isEmpty()) {
                alarmProfile.setMultipleRearmQueries(getScopedCriteriaQueries(alarmProfile, false));
            }
        } catch (Exception e) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred in setting criteria queries for alarmProfile ", e);
        }
    }

    /**
     * Builds one query builder per criterion, passing the logical ID alone as the match condition
     * so each query tests just that criterion. scopeType 1 builds for module 1 over the
     * criterion's own scope values; -1, 2 and 3 use the profile's module and selected items. Any
     * other scopeType stores a builder that was never built.
     */
    private HashMap<Integer, AlarmProfileQueryBuilder> getScopedCriteriaQueries(AlarmProfile alarmProfile, boolean isTrigger) throws Exception {
        HashMap<Integer, AlarmProfileQueryBuilder> criteriaQueries = new HashMap<>();
        Iterator<Integer> criteriaIDs = isTrigger ? alarmProfile.getTriggerCriteria().keySet().iterator() : alarmProfile.getRearmCriteria().keySet().iterator();

        while (criteriaIDs.hasNext()) {
            int id = criteriaIDs.next();
            CriteriaModel criteria = isTrigger ? alarmProfile.getTriggerCriteria().get(id) : alarmProfile.getRearmCriteria().get(id);
            HashMap<Integer, CriteriaModel> tempCriteriaMap = new HashMap<>();
            // A one-entry map, so the builder sees only the criterion that the condition "id"
            // refers to.
            tempCriteriaMap.put(id, criteria);
            AlarmProfileQueryBuilder tempScopeQuery = new AlarmProfileQueryBuilder();
                if (criteria.scopeType == -1) { //For criteria where scoped condition is not applicable - alarmProfileObj Selected Item information
                    tempScopeQuery.buildCriteriaQuery(id + "", tempCriteriaMap, this.criteriaHandlers, alarmProfile.getModule(), alarmProfile.getSubModule(), alarmProfile.getSelectedItems());
                } else if (criteria.scopeType == 1) {//Device scoped criteria - built for the device module with the scope values
                    tempScopeQuery.buildCriteriaQuery(id + "", tempCriteriaMap, this.criteriaHandlers, 1, alarmProfile.getSubModule(), criteria.scopeValues);
                } else if (criteria.scopeType == 3) {//Logical group scoped criteria
                    tempScopeQuery.buildCriteriaQuery(id + "", tempCriteriaMap, this.criteriaHandlers, alarmProfile.getModule(), alarmProfile.getSubModule(), alarmProfile.getSelectedItems());
                } else if (criteria.scopeType == 2) {
                    tempScopeQuery.buildCriteriaQuery(id + "", tempCriteriaMap, this.criteriaHandlers, alarmProfile.getModule(), alarmProfile.getSubModule(), alarmProfile.getSelectedItems());
                }
            criteriaQueries.put(id, tempScopeQuery);
        }
        return criteriaQueries;
    }

    /**
     * The outer parentheses make the evaluator reduce the whole expression to a single T or F.
     * Example: "1 AND (2 OR 3)" with 1=true, 2=false, 3=true becomes "(true AND (false OR true))",
     * whose inner part gives T and whose outer part "true AND T" gives true. Operators must be
     * upper-case AND and OR, and a number missing from the map stays a digit and counts as false.
     */
    public boolean validateCondition(String condition, Map<Integer, Boolean> values) {
        condition = "(" + condition + ")";
        condition = replaceNumbersWithBoolean(condition, values);
        // Evaluate the boolean expression using the values map
        return evaluateBooleanExpression(condition);
    }

    /**
     * Each logical ID in the map is replaced by "true" or "false", text that has no digits, so
     * later replacements cannot alter it.
     */
    private String replaceNumbersWithBoolean(String condition, Map<Integer, Boolean> values) {
        for (int num : values.keySet()) {
            String numString = Integer.toString(num);
            String booleanString = values.get(num).toString();
            // Replace only whole numbers, so that "1" does not match inside "10"
            condition = condition.replaceAll(wholeNumber(numString), booleanString);
        }
        return condition;
    }

    /** The regex of the given number (or quoted text) standing alone, not inside a longer number. */
    private static String wholeNumber(String number) {
        return "(?<!\\d)" + number + "(?!\\d)";
    }

    /**
     * Pushes characters until a ')' arrives, then pops back to the matching '(', evaluates the
     * text between, and pushes T or F in its place, so nested groups are reduced from the inside
     * out. Parentheses must balance; a ')' with no '(' on the stack makes pop throw.
     */
    private boolean evaluateBooleanExpression(String expression) {
        Stack<Character> stack = new Stack<>();

        for (char ch : expression.toCharArray()) {
            if (ch == ')') {
                StringBuilder subExpression = new StringBuilder();
                while (!stack.isEmpty() && stack.peek() != '(') {
                    subExpression.insert(0, stack.pop());
                }
                stack.pop(); // Pop the '('
                boolean result = evaluateSubExpression(subExpression.toString());
                stack.push(result ? 'T' : 'F');
            } else {
                stack.push(ch);
            }
        }

        // After the outer pair added by validateCondition is closed, the top of the stack is that
        // pair's result.
        return stack.peek() == 'T';
    }

    /**
     * Removes all whitespace, splits on OR, then splits each part on AND, so AND binds tighter
     * than OR. Example: "T AND F OR T" becomes "TANDFORT", split into "TANDF" and "T", giving
     * false OR true, which is true. An operand other than T or true counts as false, and so does
     * an empty subexpression.
     */
    private boolean evaluateSubExpression(String subExpression) {
        // Evaluate an expression without parentheses: OR of AND parts
        subExpression = subExpression.replaceAll("\\s", "");
        boolean result = false;
        String[] orParts = subExpression.split("OR");
        for (String orPart : orParts) {
            boolean partResult = true;
            String[] andParts = orPart.split("AND");
            for (String operand : andParts) {
                boolean value = operand.equals("T") || operand.equals("true");
                partResult = partResult && value;
            }
            result = result || partResult;
        }
        return result;
    }

    /**
     * Groups whose dynamic model is one of the five listed names search the list loaded from the
     * database; all others search the static list parsed from XML. Returns null when no column
     * name matches. The group's dynamic model must not be null, since matches is called on it.
     */
    private AlarmProfileCriteria getCriteriaObject(Integer criteriaGroupID, String criteriaName, AlarmProfileCriteriaGroup criteriaGroup) {
        String dynamicModel = criteriaGroup.getDynamicModel();

        if (dynamicModel.matches("perfMonitor|processMonitor|perfGroup|serviceMonitor|inetServices")) {
            ArrayList<AlarmProfileCriteria> dynamicCriteria = getDynamicCriteriaList(criteriaGroupID, criteriaGroup);
            for (AlarmProfileCriteria criteria : dynamicCriteria) {
                if (criteria.columnName.equals(criteriaName)) {
                    return criteria;
                }
            }
        } else {
            ArrayList<AlarmProfileCriteria> criteriaList = (this.getCriteriaHandlers().get(criteriaGroupID)).getCriteriaList();

            for (AlarmProfileCriteria criteria : criteriaList) {
                if (criteria.columnName.equals(criteriaName)) {
                    return criteria;
                }
            }
        }
        return null;
    }

    /**
     * When loading stored nothing, because the query was empty or failed, an empty list is
     * returned and the next call tries to load again.
     */
    private ArrayList<AlarmProfileCriteria> getDynamicCriteriaList(int criteriaGroupID, AlarmProfileCriteriaGroup criteriaGroup) {
        if (!dynamicCriteriaMap.containsKey(criteriaGroupID)) {
            loadDynamicCriteriaMap(criteriaGroupID, criteriaGroup);
        }

        return dynamicCriteriaMap.getOrDefault(criteriaGroupID, new ArrayList<>());
    }

    /**
     * Groups with no dynamic model or with "inventory" are skipped. The old entry is removed
     * before the query runs, so a failed reload leaves the group with no entry. In each result
     * row, column 1 is the criterion name, column 2 is an optional resource key for the display
     * name, column 3 is the protocol for the four monitor groups named below, and column 4 is an
     * optional unit. Every loaded criterion is NUMERIC, with no default filter, join or alias.
     */
    public static void loadDynamicCriteriaMap(int criteriaGroupID, AlarmProfileCriteriaGroup criteriaGroup) {
        String criteriaQuery = criteriaGroup.getCriteriaQuery();
        String criteriaGroupName = criteriaGroup.getCriteriaGroupName();
        String dynamicModel = criteriaGroup.getDynamicModel();

        // Return if dynamicCriteria is empty or inventory
        if (dynamicModel == null || dynamicModel.isEmpty() || "inventory".equals(dynamicModel)) {
            return;
        }

        // Remove criteria group ID from dynamicCriteriaMap if it exists
        if (dynamicCriteriaMap.containsKey(criteriaGroupID)) {
            dynamicCriteriaMap.remove(criteriaGroupID);
        }

        ArrayList<AlarmProfileCriteria> tempCriteriaList = new ArrayList<>();
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            if (criteriaQuery != null && !criteriaQuery.isEmpty()) {
                // The scope query is not applied when loading the criteria list
                ps = ConnectionPool.getInstance().getPreparedStatement(criteriaQuery.replace("$scopeQuery", ""));

                rs = NmsUtil.relapi.executeQuery(ps);

                while (rs.next()) {
                    int colCnt = rs.getMetaData().getColumnCount();
                    String columnName = rs.getString(1);
                    // With a single column, the name itself is used as the resource key for the
                    // display name.
                    String displayName = colCnt > 1 ? NmsUtil.GetString(rs.getString(2)) : NmsUtil.GetString(columnName);
                    // These four groups must return a protocol in column 3, which is appended in
                    // parentheses; storage protocols all show as "Storage", for example
                    // "name(Storage)".
                    if (criteriaGroupName.matches("PERFORMANCE_MONITORS|MSSQL_MONITORS|AD_MONITORS|EXCHANGE_MONITORS")) {
                        String protocol = rs.getString(3);
                        if (AdvReportsConstants.storageMonitoringProtocols.contains(protocol)) {
                            protocol = "Storage"; // For display name consistency
                        }
                        displayName = displayName + "(" + protocol + ")";
                    }
                    String unit = "";
                    if (colCnt >= 4) {
                        unit = rs.getString(4) != null ? rs.getString(4) : "";
                    }
                    AlarmProfileCriteria criteria = new AlarmProfileCriteria(columnName, displayName, "NUMERIC", new ArrayList<>(), unit, "", "");
                    tempCriteriaList.add(criteria);
                }

                // Updating the dynamic criteria map with dynamically created criteria list
                dynamicCriteriaMap.put(criteriaGroupID, tempCriteriaList);
            } else {
                OpManagerLogger.ALARMPROFILE_ERR.log(Level.WARNING, "Criteria query is empty for group ID : " + criteriaGroupID);
            }
        } catch (Exception e) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred while loading dynamic criteria map for group ID : " + criteriaGroupID, e);
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ee) {
                OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred while closing statement in CheckIfCriteria",
                        ee);
            }
        }
    }
    
    /**
     * Method to update the alarmProfileAssociation cache
     * @param alarmProfile AlarmProfile object
     * @param delete boolean to indicate whether delete or adding the association
     */
    public void updateAlarmProfileAssociationCache(AlarmProfile alarmProfile, boolean delete) {
        Long profileId = alarmProfile.getProfileID();

        // Keep the default alarm rules cache up to date.
        if (alarmProfile.getRuleType() == 3) {
            // A default rule is put into the default-rule cache in both add and delete mode.
            DefaultAlarmRuleHandler.defaultAlarmRules.put(profileId, alarmProfile);
        }
        List<Long> moidsToUpdate = alarmProfile.getSelectedItems();
        
        // Update the alarmProfileAssociation with provided moids and profileId
        for (Long moid : moidsToUpdate) {
            if (delete) {
                Set<Long> profiles = alarmProfileAssociation.get(moid);
                if (profiles != null) {
                    profiles.remove(profileId);
                }
            } else {
                alarmProfileAssociation.computeIfAbsent(moid, k -> new HashSet<>()).add(profileId);
            }
        }
        
        // Ensure no other MOIDs in the cache have the provided profileId
        if (!delete) {
            // Walks every cached MOID, so the cost grows with the size of the whole cache, not
            // just the profile.
            for (Map.Entry<Long, Set<Long>> entry : alarmProfileAssociation.entrySet()) {
                if (!moidsToUpdate.contains(entry.getKey())) {
                    entry.getValue().remove(profileId);
                }
            }
        }

        OpManagerLogger.ALARMPROFILE_OUT.log(Level.FINE, "AlarmProfile Association Cache updated for profileId: " + profileId + " with moids: " + moidsToUpdate + ", operation: " + delete);
    }

    /**
     * Drops the MOID's whole entry, whichever profiles it held.
     */
    public void removeFromAlarmProfileAssociationCache(Long moid) {
        if (alarmProfileAssociation.containsKey(moid)) {
            alarmProfileAssociation.remove(moid);
        }
        OpManagerLogger.ALARMPROFILE_OUT.log(Level.FINE, "AlarmProfile Association Cache removed for moid: " + moid);
    }

    /**
     * Sets trigger criteria group information on the given AlarmProfile.
     * <p>
     * This method iterates through the trigger criteria in the provided JSON,
     * builds CriteriaModel objects, groups them into CriteriaModelGroup objects
     * , and assigns them to the AlarmProfile instance.
     * </p>
     * 
     * @param triggerJSON       JSON containing trigger criteria details.
     * @param triggerPattern    Trigger match condition pattern.
     * @param triggerCriteriaMap Map to store individual CriteriaModel instances.
     * @param alarmProfileObj   The AlarmProfile object to update with criteria group info.
     */
    private void setTriggerCriteriaGroup(JSONObject triggerJSON, String triggerPattern, HashMap<Integer, CriteriaModel> triggerCriteriaMap, AlarmProfile alarmProfileObj) {
        Properties triggerProp = getTriggerCriteriaGroupJSON(triggerJSON, triggerPattern);
        triggerJSON = (JSONObject) triggerProp.get("triggerJSON");
        
        OpManagerLogger.ALARMPROFILE_OUT.log(Level.FINE, 
            "AlarmProfileUtil.setTriggerCriteriaGroup() : Trigger JSON and Pattern after grouping. " + 
            "TriggerPattern=" + triggerProp.get("triggerPattern") + ", TriggerJSON=" + triggerJSON.toString()
        );

        HashMap<Integer, CriteriaModelGroup> triggerCriteriaModelGroup = new HashMap<>();   

        for (String key : triggerJSON.keySet()) {            
            JSONObject triggerCriteriaJSON = triggerJSON.getJSONObject(key).getJSONObject("criteria");
            
            for (String criteriaKey : triggerCriteriaJSON.keySet()) {
                int criteriaLogicalID = Integer.parseInt(criteriaKey);
                // The "id" field must be an integer naming a loaded criteria group.
                int criteriaID = triggerCriteriaJSON.getJSONObject(criteriaKey).getInt("id");
                // Create CriteriaModel from criteria JSON and map it
                CriteriaModel criteriaObj = new CriteriaModel(criteriaLogicalID, triggerCriteriaJSON.getJSONObject(criteriaKey), criteriaHandlers.get(criteriaID), null);
                triggerCriteriaMap.put(criteriaLogicalID, criteriaObj);
            }

            // Create CriteriaModelGroup from group JSON and map it
            CriteriaModelGroup criteriaModelGroupObj = new CriteriaModelGroup(triggerJSON.getJSONObject(key), triggerCriteriaMap);
            // Group keys are numeric group IDs
            triggerCriteriaModelGroup.put(Integer.parseInt(key), criteriaModelGroupObj);
        }

        alarmProfileObj.setTriggerCriteriaGroup(triggerCriteriaModelGroup);
        alarmProfileObj.setTriggerGroupMatchCondition(triggerProp.get("triggerPattern").toString());
    }


/**
 * Groups a list of trigger criteria based on common scope values and extracts logical grouping patterns.
 * <p>
 * Consecutive criteria with the same scope details are grouped together.
 * The method processes criteria from the JSON and creates groups where criteria with identical
 * scopeType and scopeValue are placed in the same group.
 * </p>
 * 
 * @param triggerJSON    A JSONObject containing trigger criteria info.
 * @param triggerPattern A string pattern like "(1 AND 2) OR (3 AND 4)".
 * @return A Properties object:
 *         - "triggerPattern": Transformed pattern with only group IDs (e.g., "1 OR 2").
 *         - "triggerJSON": JSON of grouped criteria with scope attributes.
 */
private Properties getTriggerCriteriaGroupJSON(JSONObject triggerJSON, String triggerPattern) {
    String SCOPE_TYPE = "scopeType";
    String SCOPE_VALUE = "scopeValue";

    // A LinkedHashMap keeps groups in creation order, which is the order the pattern is rewritten
    // in below.
    Map<String, JSONObject> result = new LinkedHashMap<>();
    JSONObject currentGroup = null;
    String currentScopeType = null;
    String currentScopeValue = null;
    int groupId = 1;

    // Groups are built in the keys' numeric order, and a new group starts
    // only when scopeType or scopeValue differs from the previous criterion. A scope that comes
    // back after another one gets a fresh group: criteria 1 and 2 on scope A, 3 on scope B and 4
    // on scope A give groups 1={1,2}, 2={3} and 3={4}.
    List<String> criteriaKeys = new ArrayList<>(triggerJSON.keySet());
    criteriaKeys.sort(Comparator.comparingInt(Integer::parseInt));
    for (String key : criteriaKeys) {
        JSONObject crit = triggerJSON.getJSONObject(key);
        String scopeType = crit.getString(SCOPE_TYPE);
        String scopeValue = crit.getString(SCOPE_VALUE);

        // If scope details match current group, continue appending to the same group.
        if (currentGroup == null || !scopeType.equals(currentScopeType) || !scopeValue.equals(currentScopeValue)) {
            // Start a new group when either scopeType or scopeValue changes.
            currentGroup = new JSONObject();
            currentGroup.put(SCOPE_TYPE, scopeType);
            currentGroup.put(SCOPE_VALUE, scopeValue);
            currentGroup.put("criteriaGroupID", String.valueOf(groupId++));
            currentGroup.put("criteria", new JSONObject());
            // groupId was already incremented, so groupId - 1 is the ID just given to this group.
            result.put(String.valueOf(groupId - 1), currentGroup); // group IDs starting from 1.
            currentScopeType = scopeType;
            currentScopeValue = scopeValue;
        }
        currentGroup.getJSONObject("criteria").put(key, crit);
    }

    // Replace each group's condition in the original pattern
    // with its corresponding group ID (e.g. "(3 AND 4)" becomes "2" if it's the second group).
    for (String key : result.keySet()) {
        JSONObject criteriaGroup = result.get(key);
        // Each group's condition is cut from the pattern as rewritten by the earlier groups,
        // because triggerPattern is reassigned on every pass.
        String criteriaGroupCondition = extractCriteriaGroupCondition(triggerPattern, criteriaGroup.getJSONObject("criteria"));
        criteriaGroup.put("criteriaCondition", criteriaGroupCondition);
        // Pattern.quote makes parentheses and spaces in the condition match literally, while the
        // digit lookarounds stop a bare key such as "3" from matching inside "13".
        triggerPattern = triggerPattern.replaceAll(wholeNumber(Pattern.quote(criteriaGroupCondition)), key);
    }

    Properties prop = new Properties();
    prop.put("triggerPattern", triggerPattern);
    prop.put("triggerJSON", new JSONObject(result));

    return prop;
}

/**
 * Extracts the group pattern segment from the main pattern based on group key indices.
 */
private String extractCriteriaGroupCondition(String triggerPattern, JSONObject criteriaList) {
    // A group always gets one criterion when it is created, so keys is never empty here. Only the
    // first and last key in numeric order are used, so a group's keys must form one contiguous run
    // in the pattern.
    List<String> keys = new ArrayList<>(criteriaList.keySet());
    keys.sort(Comparator.comparingInt(Integer::parseInt));

    // Keys are sorted numerically, so for "2", "10" and "3" the start is "2" and the end is "10",
    // not the string-order extremes.
    String startKey = keys.get(0);
    String endKey   = keys.get(keys.size() - 1);

    String toRet="";

    try {
        // A one-criterion group's condition is just its key, with no surrounding text.
        if (startKey.equals(endKey)) {
            toRet = startKey;
        } else {
            // The cut runs from one character before the first key to one character after the
            // last, so it takes in the enclosing parentheses; it stops at the ends of the pattern,
            // so "1 AND 2" is cut whole. For "(1 AND 2) OR (3 AND 4)" with keys 1 and 2, start is
            // 1-1=0 and end is 7+1+1=9, giving "(1 AND 2)". A key is found as a whole number, so
            // "1" does not match inside "12". A key that is not in the pattern makes start() throw,
            // and the catch returns "".
            Matcher start = Pattern.compile(wholeNumber(startKey)).matcher(triggerPattern);
            Matcher end = Pattern.compile(wholeNumber(endKey)).matcher(triggerPattern);
            start.find();
            end.find();
            int startIdx = start.start() - (start.start() > 0 ? 1 : 0);

            int endIdx = Math.min(triggerPattern.length(), end.end() + 1);

            toRet = triggerPattern.substring(startIdx, endIdx);
        }

        // If the number of closing `)` exceeds opening `(`,
        // prepend the missing `(` characters to balance the expression.
        int open = 0, close = 0;

        for (char ch : toRet.toCharArray()) {
            if (ch == '(') open++;
            else if (ch == ')') close++;
        }

        int missingOpen = close - open;

        if (missingOpen <= 0) {
            return toRet;
        }

        StringBuilder fixed = new StringBuilder();
        for (int i = 0; i < missingOpen; i++) {
            fixed.append('(');
        }
        fixed.append(toRet);

        return fixed.toString(); 
    } catch (Exception e) {
        OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "AlarmProfileUtil.extractCriteriaGroupCondition() :: Error while extracting pattern segment", e);
        return "";
    }
}

    /**
     * Placeholders are replaced with String.replace, which is literal and replaces every
     * occurrence. $ImpactedElements becomes the elements that satisfied the trigger for groupId,
     * comma-joined inside double quotes. $profileCriteriaValues is removed for rearm messages and,
     * for trigger messages, becomes a newline followed by one line per device. The chosen message
     * must not be null.
     */
    public String formatAlarmMessage(AlarmProfile alarmProfile, Long groupId, boolean isRearm, String displayName) {
        String message = isRearm ? alarmProfile.getRearmMessage() : alarmProfile.getTriggerMessage();

        message = message.replace("$RuleName", alarmProfile.getProfileName());

        if (message.contains("$ImpactedElements")) {
            Set<String> impactedElements = alarmProfile.getTriggerSatisfiedElements(groupId);
            message = message.replace("$ImpactedElements", "\"" + String.join(", ", impactedElements) + "\"");
        }

        if (message.contains("$profileCriteriaValues")) {
            message = isRearm
              ? message.replace("$profileCriteriaValues", "")
              : message.replace("$profileCriteriaValues", "\n" + getProfileSatisfiedValuesString(alarmProfile));
        }

        message = message.replace("$DisplayName", displayName);

        return message;
    }

    /**
     * Builds one line per device: a tab, the device name, " - ", then that device's criteria parts
     * joined by "; ". Criteria whose logical ID is not in the trigger criteria are skipped.
     * Example: display name "Load", condition ">=", configured "80", unit "%" and current "85.0"
     * on a columnType-1 criterion give "Load : Configured >= 80  %, Current = 85 %".
     */
    private String getProfileSatisfiedValuesString(AlarmProfile alarmProfile) {
        Map<String, HashMap<Integer, String>> profileSatisfiedValues = alarmProfile.getProfileSatisfiedValues();
        HashMap<Integer, CriteriaModel> triggerCriteria = alarmProfile.getTriggerCriteria();
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, HashMap<Integer, String>> entry : profileSatisfiedValues.entrySet()) {
            String deviceName = entry.getKey();
            HashMap<Integer, String> criteriaValues = entry.getValue();

            sb.append("\t").append(deviceName).append(" - ");

            List<String> condParts = new ArrayList<>();
            for (Map.Entry<Integer, String> critEntry : criteriaValues.entrySet()) {
                CriteriaModel critModel = triggerCriteria.get(critEntry.getKey());
                if (critModel != null) {
                    String columnDisplayName = critModel.columnDisplayName;
                    
                    // An additional column other than "value" is shown after the display name, so
                    // the same column with different extra values can be told apart.
                    if(!"".equals(critModel.additionalColumn) && !"value".equalsIgnoreCase(critModel.additionalColumn)) {
                        columnDisplayName += " - " + critModel.additionalColumn;
                    }
                    // critUnit is used for the configured value and critValUnit for the current
                    // value, because a filter can replace either value with a label that already
                    // includes its unit.
                    String critUnit = " " + NmsUtil.GetString(critModel.unit);
                    String critValUnit = critUnit;
                    
                    String currentVal = critEntry.getValue();
                    String configVal = critModel.criteriaValue;

                    // An empty current value, a null one, or the text "null" is shown as "N/A"
                    // without a unit.
                    if(currentVal != null && !"".equals(currentVal) && !"null".equalsIgnoreCase(currentVal)) {
                        // Each filter entry is checked against both the current and the configured
                        // value, so either one can be replaced by its label independently.
                        if (critModel.defaultFilter != null && !critModel.defaultFilter.isEmpty()) {
                            for (HashMap<String, String> filter : critModel.defaultFilter) {
                                if (filter.get("key").equals(currentVal)) {
                                    currentVal = NmsUtil.GetString(filter.get("value"));
                                    // filter value will be having units itself 
                                    critValUnit = "";
                                }

                                if (filter.get("key").equals(configVal)) {
                                    configVal = NmsUtil.GetString(filter.get("value"));						
                                    // filter value will be having units itself 						  
                                    critUnit = "";
                                }
                            }
                        } else if (critModel.columnType == 1) {
                            try {
                                double val = Double.parseDouble(currentVal);
                                // Whole numbers lose their decimal part, so "85.0" shows as "85",
                                // while "85.5" is kept as it is.
                                if (val == Math.floor(val)) {
                                    currentVal = String.valueOf((long) val);
                                }
                            } catch (NumberFormatException e) {
                                OpManagerLogger.ALARMPROFILE_ERR.log(Level.WARNING, 
                                    "Failed to parse numeric value for criteria: " + critModel.columnName + 
                                    ", value: " + currentVal, e);
                                // A value that does not parse is shown exactly as it was received.
                                currentVal = critEntry.getValue();
                            }
                        }
                    } else {
                        currentVal = "N/A";
                        critValUnit = "";
                        // With no current value, the configured value is still mapped to its
                        // filter label when one matches.
                        if (critModel.defaultFilter != null && !critModel.defaultFilter.isEmpty()) {
                            for (HashMap<String, String> filter : critModel.defaultFilter) {
                                if (filter.get("key").equals(configVal)) {
                                    configVal = NmsUtil.GetString(filter.get("value"));						
                                    // filter value will be having units itself 						  
                                    critUnit = "";
                                }
                            }
                        }
                    } 
                    
                    condParts.add(columnDisplayName + " : Configured " +
                              critModel.condition + " " +
                              configVal + " " + critUnit +
                              ", Current = " + currentVal + critValUnit);
                }
            }
			// The line is ended even when no part was added, so a device with no matching criteria
			// still shows its name.
			sb.append(String.join("; ", condParts)).append("\n");
        }

        return sb.toString();
    }
}
