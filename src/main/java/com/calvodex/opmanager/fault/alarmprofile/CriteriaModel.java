/*
 * Holds one parsed alarm-profile criterion, filled once in the constructor from a JSON criterion
 * object, its criteria group and an optional criterion definition. In scopePercentage and
 * scopeNValue, -1 means unset, and the runnable's scope checks rely on that. The fields are public
 * and set nowhere else in this code.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CriteriaModel {

    public int handlerID;
    public int logicalID;
    public String condition;
    public String columnName;
    public String columnDisplayName;
    public int columnType;
    public String criteriaValue;
    public String additionalColumn;
    public int scopeType;
    public ArrayList<Long> scopeValues;
    public int scopePercentage = -1;
    public int scopeNValue = -1;
    public String tableAlias;
    public boolean isMonitor;
    public String dynamicModel;
    public ArrayList<HashMap<String, String>> defaultFilter;
    public String unit;

    /**
     * The keys id, name, valueType, condition, value, scopeType and scopeValue are required:
     * org.json's get throws on a missing key, and parseInt throws on a non-numeric id, scopeType
     * or scopeValue.
     */
    public CriteriaModel(int localLogicalID, JSONObject criteriaMap, AlarmProfileCriteriaGroup aplgroup, AlarmProfileCriteria criteriaObj) {
        this.logicalID = localLogicalID;
        this.handlerID = Integer.parseInt(criteriaMap.get("id").toString());
        this.columnName = criteriaMap.get("name").toString();
        // NUMERIC maps to 1, IPRANGE to 3 and BOOLEAN to 4; any other value type stays 2.
        this.columnType = 2;
        if (criteriaMap.get("valueType").toString().equals("NUMERIC")) {
            this.columnType = 1;
        } else if (criteriaMap.get("valueType").toString().equals("IPRANGE")) {
            this.columnType = 3;
        } else if(criteriaMap.get("valueType").toString().equals("BOOLEAN")){
            this.columnType = 4;
        }
        this.condition = criteriaMap.get("condition").toString();
        this.criteriaValue = criteriaMap.get("value").toString();
        this.scopeType = Integer.parseInt(criteriaMap.get("scopeType").toString());
        // Scope type 3 reads scopeValue as a device count and type 2 as a percentage. Any other
        // type reads it as comma-separated IDs, so "101,102" gives [101, 102], and a blank entry
        // makes Long.valueOf throw.
        if (this.scopeType == 3) {
            this.scopeNValue = Integer.parseInt(criteriaMap.get("scopeValue").toString());
        } else if (this.scopeType == 2) {
            this.scopePercentage = Integer.parseInt(criteriaMap.get("scopeValue").toString());
        } else {
            this.scopeValues = new ArrayList<>();
            for (String moid : criteriaMap.get("scopeValue").toString().split(",")) {
                this.scopeValues.add(Long.valueOf(moid));
            }
        }
        this.tableAlias = aplgroup.getTableAlias(this.columnName);
        // A perfMonitor model forces numeric type 1, whatever valueType said.
        if("perfMonitor".equals(aplgroup.getDynamicModel())){
            this.isMonitor = true;
            this.columnType = 1;
        }
        else if(aplgroup.getDynamicModel().matches("inventory|inetServices") && this.columnName.matches("Packet_Loss|Device")){
            this.isMonitor = true;
        }
        this.columnDisplayName = criteriaMap.has("columnDisplayName") ? criteriaMap.get("columnDisplayName").toString() : this.columnName;
        this.unit = criteriaMap.has("unit") ? criteriaMap.get("unit").toString() : "";
        this.additionalColumn = criteriaMap.has("additionalCondition") ? String.valueOf(criteriaMap.get("additionalCondition")) : "";
        // Without an own default filter, take the one of the value type matching the additional column
        if (criteriaObj != null && (criteriaObj.defaultFilter == null || criteriaObj.defaultFilter.isEmpty()) && aplgroup.getValueTypes() != null && !aplgroup.getValueTypes().isEmpty()) {
            for (AlarmProfileCriteria critValType : aplgroup.getValueTypes()) {
                if (critValType.columnName.equalsIgnoreCase(this.additionalColumn)) {
                    this.defaultFilter = critValType.defaultFilter;
                    break;
                }
            }
        } else if (criteriaObj != null && criteriaObj.defaultFilter != null && !criteriaObj.defaultFilter.isEmpty()) {
            this.defaultFilter = criteriaObj.defaultFilter;
        }
        this.dynamicModel = aplgroup.getDynamicModel();
    }
}
