/*
 * Eleven plain enum constants with no fields or methods, so each value carries only its name and
 * position.
 */
package com.adventnet.me.opmanager.aiops.aiservice;

public enum PromptType {

    /**
     * Declaration order sets ordinal() and compareTo(), so inserting or reordering constants
     * changes both.
     */
    DEVICE_SUMMARY,
    MULTIPLE_ALARMS,
    SINGLE_ALARM,
    GROUP_SUMMARY,
    SCRIPT_TEMPLATE,
    PROBLEM_RCA,
    NFA_ROUTER_SUMMARY,  
    NFA_GROUP_SUMMARY,
    FWA_DEVICE_RULE_SUMMARY,
    FWA_RULE_RISK_SUMMARY, 
    FWA_POLICY_ANOMALY_SUMMARY;
    
}
