/*
 * Keeps named business-hour rules in the BusinessRule and BusinessRuleConfig tables and turns a
 * rule's day-to-hours map into SQL conditions that keep only rows whose time falls inside those
 * hours. Each rule stores one config row per day name, with the hours written as a "start-end"
 * string such as "9-17". The add, update and delete methods change the tables first and then the
 * ReportUtil.businessRule and businessHour caches, both keyed by the rule ID as a string, so a
 * failed database call leaves the caches unchanged. The condition builders share the two static
 * day maps, which initializeDayMap fills before any lookup, and pick SQL Server syntax or
 * PostgreSQL/Kingbase syntax from the active database.
 */
package com.calvodex.opmanager.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.operations.dbutil.ITOMDBParamUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class BusinessHoursInReport {

	/**
	 * Maps a lowercase English day name to the number PostgreSQL EXTRACT(DOW) returns for it, with
	 * Sunday as 0.
	 */
	public static Map<String, String> dayMapPgsql = new HashMap<String,String>();
	/**
	 * Maps a lowercase English day name to the SQL Server DATEPART(dw) number, with Sunday as 1
	 * and Saturday as 7.
	 */
	public static Map<String, String> dayMapMsSql = new HashMap<String,String>();
	/**
	 * An end hour equal to this means the window runs to the end of the day, so no upper hour
	 * bound is written; hours only run from 0 to 23.
	 */
	private static final int ENDHOUR = 24;
	
	/**
	 * Inserts the rule and one config row per key of timeSettings in a single add, then caches the
	 * name and the day map under the generated ID; returns false on any exception.
	 */
	public static boolean addBusinessRule(String businessRuleName, JSONObject timeSettings, String description) {
		
		try {
			DataObject businessRuleDO = DataAccess.constructDataObject();
			Row businessRuleRow = new Row("BusinessRule");
			businessRuleRow.set("RULENAME", businessRuleName);
			businessRuleRow.set("DESCRIPTION", description);
			businessRuleDO.addRow(businessRuleRow);
			
			Map<String, String> businessRuleConfig = new HashMap<String, String>();
			Iterator itr = timeSettings.keys();
			while(itr.hasNext()) {
				String dayName = (String) itr.next();
				String time = (String) timeSettings.get(dayName);
				Row businessRuleConfigRow = new Row("BusinessRuleConfig");
				// The config row takes the rule row's RULEID value before anything is stored,
				// which ties it to the rule within the same DataObject; the real ID is read back
				// from the object that add returns.
				businessRuleConfigRow.set("RULEID", businessRuleRow.get("RULEID"));
				businessRuleConfigRow.set("BUSINESSDAY", dayName);
				businessRuleConfigRow.set("BUSINESSTIME", time);
				businessRuleDO.addRow(businessRuleConfigRow);
				businessRuleConfig.put(dayName, time);
			}
			DataObject dObj = DataAccess.add(businessRuleDO);
			String ruleID =  String.valueOf(dObj.getFirstValue("BusinessRule","RULEID"));
			// The caches are filled only after the insert succeeds, using the ID the database
			// produced.
			ReportUtil.businessRule.put(ruleID, businessRuleName);
			ReportUtil.businessHour.put(ruleID, businessRuleConfig);
			return true;
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Renames the rule and replaces its whole config: every existing day row is deleted and the
	 * days in timeSettings are added again, so a day left out of timeSettings stops being a
	 * business day.
	 */
	public static boolean updateBusinessRule(Long businessRuleID, String businessRuleName, JSONObject timeSettings, String description) {
		
		try {
			UpdateQuery updateQuery = new UpdateQueryImpl("BusinessRule");
			updateQuery.setUpdateColumn("RULENAME", businessRuleName);
			updateQuery.setUpdateColumn("DESCRIPTION", description);
			Criteria updateCriteria = new Criteria(new Column("BusinessRule", "RULEID"), businessRuleID, Criteria.EQUAL);
			updateQuery.setCriteria(updateCriteria);
			DataAccess.update(updateQuery);
			
			Criteria delCrit = new Criteria(new Column("BusinessRuleConfig", "RULEID"), businessRuleID, Criteria.EQUAL);
	    	DataAccess.delete(delCrit);
	    	DataObject businessRuleDO = DataAccess.constructDataObject();
	    	Map<String, String> businessRuleConfig = new HashMap<String, String>();
	    	Iterator itr = timeSettings.keys();
			while(itr.hasNext()) {
				String dayName = (String) itr.next();
				String time = (String) timeSettings.get(dayName);
				Row businessRuleConfigRow = new Row("BusinessRuleConfig");
				businessRuleConfigRow.set("RULEID", businessRuleID);
				businessRuleConfigRow.set("BUSINESSDAY", dayName);
				businessRuleConfigRow.set("BUSINESSTIME", time);
				businessRuleDO.addRow(businessRuleConfigRow);
				businessRuleConfig.put(dayName, time);
			}
			DataAccess.add(businessRuleDO);
			String ruleID =  String.valueOf(businessRuleID);
			// Both cache entries are overwritten, not merged, to match the rows just written.
			ReportUtil.businessRule.put(ruleID, businessRuleName);
			ReportUtil.businessHour.put(ruleID, businessRuleConfig);
			return true;
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	

	/**
	 * Each ID must parse as a Long; an ID that does not throws, the method returns false, and the
	 * IDs handled before it stay removed from both the table and the caches.
	 */
	public static boolean deleteBusinessRule(String[] businessRuleID) {
		
		try {
			for(String businessId : businessRuleID) {
		    	Criteria delCrit = new Criteria(new Column("BusinessRule", "RULEID"), Long.valueOf(businessId), Criteria.EQUAL);
		    	DataAccess.delete(delCrit);
		    	ReportUtil.businessRule.remove(businessId);
		    	ReportUtil.businessHour.remove(businessId);
		    }
			return true;
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	    return false;
	}
	
	/**
	 * Each rule becomes a Properties with ruleID, ruleName and description (left out when null).
	 * On failure, the rows read so far are returned.
	 */
	public static List listBusinessRules() {
		
		List toRet = new ArrayList();
		try {
			SelectQuery businessRuleQuery = new SelectQueryImpl(new Table("BusinessRule"));
			businessRuleQuery.addSelectColumn(new Column("BusinessRule","*"));
			DataObject dObj = DataAccess.get(businessRuleQuery);
			Iterator it = dObj.getRows("BusinessRule");
			while(it.hasNext()) {
				Row businessRuleRow = (Row) it.next();
				Properties prop = new Properties();
				String ruleID = String.valueOf(businessRuleRow.getOriginalValue("RULEID"));
				String ruleName = (String) businessRuleRow.getOriginalValue("RULENAME");
				String description = (String) businessRuleRow.getOriginalValue("DESCRIPTION");
				prop.setProperty("ruleID", ruleID);
				prop.setProperty("ruleName", ruleName);
				if(description != null) {
					prop.setProperty("description", description);
				}
				toRet.add(prop);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return toRet;
	}
	
	/**
	 * Returns ruleID, ruleName, description and timeSettings, the last a day-to-hours map. The
	 * left join keeps a rule that has no config rows, giving an empty timeSettings. If any step
	 * throws, the map is returned with only the entries put before the failure.
	 */
	public static Map getBusinessRuleDetails(String businessRuleID) {
		
		Map toRet = new HashMap();
		try {
			SelectQuery businessRuleQuery = new SelectQueryImpl(new Table("BusinessRule"));
			businessRuleQuery.addSelectColumn(new Column("BusinessRule","*"));
			businessRuleQuery.addSelectColumn(new Column("BusinessRuleConfig","*"));
			businessRuleQuery.addJoin(new Join("BusinessRule", "BusinessRuleConfig", new String[]{"RULEID"}, new String[]{"RULEID"}, Join.LEFT_JOIN));
			businessRuleQuery.setCriteria(new Criteria(new Column("BusinessRule", "RULEID"), Long.valueOf(businessRuleID), Criteria.EQUAL));
			DataObject dObj = DataAccess.get(businessRuleQuery);
			
			Row businessRuleRow = dObj.getRow("BusinessRule");
			String ruleID = String.valueOf(businessRuleRow.getOriginalValue("RULEID"));
			String ruleName = (String) businessRuleRow.getOriginalValue("RULENAME");
			String description = (String) businessRuleRow.getOriginalValue("DESCRIPTION");
			toRet.put("ruleID", ruleID);
			toRet.put("ruleName", ruleName);
			toRet.put("description", description);
			
			Map<String, String> businessRuleConfig = new HashMap<String, String>();
			Iterator it = dObj.getRows("BusinessRuleConfig");
			while(it.hasNext()) {
				Row businessRuleConfigRow = (Row) it.next();
				businessRuleConfig.put((String)businessRuleConfigRow.getOriginalValue("BUSINESSDAY"), (String)businessRuleConfigRow.getOriginalValue("BUSINESSTIME"));
			}
			toRet.put("timeSettings", businessRuleConfig);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return toRet;
	}
	
	/**
	 * Reports whether a rule with this name already exists. When the query throws it returns true,
	 * so the name is treated as taken.
	 */
	public static boolean isBusinessRulePresent(String businessRuleName) {
		try {
			SelectQuery nameQuery = new SelectQueryImpl(new Table("BusinessRule"));
			nameQuery.addSelectColumn(new Column("BusinessRule","*"));
			Criteria namecriteria = new Criteria(new Column("BusinessRule", "RULENAME"), businessRuleName, Criteria.EQUAL, false);
			nameQuery.setCriteria(namecriteria);
			DataObject dObj = DataAccess.get(nameQuery);
			if (dObj.isEmpty()) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}
        
	/**
	 * Works like the four-argument form with nulls excluded.
	 */
	public static String getBusinessConditionQuery(Map<String, String> businessHour,String timeField, boolean isMilliSecond){
		return getBusinessConditionQuery(businessHour,timeField,isMilliSecond,false);
	}

	/**
	 * For millisecond epoch columns, builds a fragment that starts with " AND (" so it can be
	 * appended straight to an existing WHERE clause. Each valid day entry adds a day-and-hour
	 * test, and the tests are joined with OR. When isNullNeeded is true, rows whose time column is
	 * NULL also match. An empty string is returned for a null or empty map, for a database other
	 * than SQL Server, PostgreSQL or Kingbase, or when no entry holds a usable window.
	 */
	public static String getBusinessConditionQuery(Map<String, String> businessHour,String timeField, boolean isMilliSecond, boolean isNullNeeded) {

        // Non-millisecond (date or timestamp) columns go to the string overload with default
        // comparisons; its condition is joined with " AND " like the millisecond form.
        if(!isMilliSecond){
            String condition = getBusinessConditionQuery(businessHour,timeField,"false",String.valueOf(isNullNeeded));
            return condition.isEmpty() ? condition : " AND " + condition;
        }

		StringBuilder queryStringBuilder= new StringBuilder("");

		try {
			boolean firstTime = true;
			initializeDayMap();
			if(businessHour != null && businessHour.size() > 0) {
				queryStringBuilder.append(" AND (");
				if(isNullNeeded) {
					queryStringBuilder.append(" (");
				}
				if(ITOMDBParamUtil.getInstance().isMSSQL()){
					Iterator entriesIterator = businessHour.entrySet().iterator();
					while(entriesIterator.hasNext()) {
						Map.Entry entryObj = (Map.Entry) entriesIterator.next();
						String timeWindow = (String) entryObj.getValue();
						// Only values that contain a dash are used, and the rest are skipped. Both
						// sides must be plain integers with no spaces, or parseInt throws and the
						// catch below returns the text built so far.
						if(timeWindow != null && !timeWindow.equals("") && timeWindow.indexOf("-") != -1) {
							// For "9-17", startHour is 9 (the text before the dash) and endHour is
							// 17 (the text after it).
							int startHour = Integer.parseInt(timeWindow.substring(0,timeWindow.indexOf("-")));
							int endHour = Integer.parseInt(timeWindow.substring(timeWindow.indexOf("-")+1));
							String dayIndex = dayMapMsSql.get(entryObj.getKey());
							if(!firstTime) {
								queryStringBuilder.append(" OR ");
							}
							// epoch milliseconds converted to server local time before taking day and hour
							queryStringBuilder.append("(DATEPART(dw, (DATEADD(ms, DATEDIFF(ms, GETUTCDATE(), GETDATE()),dateadd(ss, ");
							// The millisecond value divided by 1000 gives seconds, which are added
							// to 1970-01-01 to form the UTC datetime before the local-time shift.
							queryStringBuilder.append(timeField + "/1000,'1970-01-01')))) ");
							queryStringBuilder.append("=");
							queryStringBuilder.append(dayIndex);
							queryStringBuilder.append(" AND ");
							queryStringBuilder.append("DATEPART(Hh,(DATEADD(ms, DATEDIFF(ms, GETUTCDATE(), GETDATE()),dateadd(ss, ")
							        .append(timeField + "/1000,'1970-01-01')))) ")
							        .append(" > " + startHour);
							if(endHour != ENDHOUR) {
								queryStringBuilder.append(" AND ");
								queryStringBuilder.append("DATEPART(Hh,(DATEADD(ms, DATEDIFF(ms, GETUTCDATE(), GETDATE()),dateadd(ss, ")
								        .append(timeField + "/1000,'1970-01-01')))) ")
								        .append(" <= " + endHour);
							}
							queryStringBuilder.append(")");
							// Marks that at least one condition was written, so later entries are
							// joined with OR and the fragment is kept at the end.
							firstTime = false;
						}
					}
					// Closes the group opened by " AND (", or the inner " (" when isNullNeeded is
					// true, in which case the outer group is closed with the IS NULL clause.
					queryStringBuilder.append(")");
				}
				else if(ITOMDBParamUtil.getInstance().isPgSQL() || ITOMDBParamUtil.getInstance().isKingbase()){
					Iterator entriesIterator = businessHour.entrySet().iterator();
					while(entriesIterator.hasNext()) {
						Map.Entry entryObj = (Map.Entry) entriesIterator.next();
						String timeWindow = (String) entryObj.getValue();
						if(timeWindow != null && !timeWindow.equals("") && timeWindow.indexOf("-") != -1) {
							int startHour = Integer.parseInt(timeWindow.substring(0,timeWindow.indexOf("-")));
							int endHour = Integer.parseInt(timeWindow.substring(timeWindow.indexOf("-")+1));
							String dayIndex = dayMapPgsql.get(entryObj.getKey());
							if(!firstTime) {
								queryStringBuilder.append(" OR ");
							}
							// to_timestamp turns epoch seconds into a timestamp with time zone, so
							// the day and hour are taken in the session's time zone.
							queryStringBuilder.append("(EXTRACT(DOW FROM  to_timestamp(").append(timeField + "/1000))");
							queryStringBuilder.append(" = ");
							queryStringBuilder.append(dayIndex);
							queryStringBuilder.append(" AND ");
							queryStringBuilder.append("EXTRACT(HOUR FROM  to_timestamp(").append(timeField + "/1000))")
							        .append(" > " + startHour);
							if(endHour != ENDHOUR) {
								queryStringBuilder.append(" AND ");
								queryStringBuilder.append("EXTRACT(HOUR FROM  to_timestamp(").append(timeField + "/1000))")
								        .append(" <= " + endHour);
							}
							queryStringBuilder.append(")");
							firstTime = false;
						}
					}
					queryStringBuilder.append(")");
				}
				if(isNullNeeded) {
					// Wraps the day conditions so that a row with no time at all also passes, as
					// in " AND ( (...) OR t IS NULL) ".
					queryStringBuilder.append(" OR "+timeField + " IS NULL" + ") ");
				}
				// Clears the text, including the opening " AND (", when no entry was usable, so
				// callers never receive an empty group such as " AND ()".
				if(firstTime) {
					queryStringBuilder.setLength(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		OpManagerLogger.printLog(4,"The queryString is::  " + queryStringBuilder.toString());
		return queryStringBuilder.toString();
	}

	/**
	 * Uses the default comparisons and excludes nulls. The result has no leading AND, so the
	 * caller adds its own connector.
	 */
	public static String getBusinessConditionQuery(Map<String, String> businessHour, String timeField) {
		return getBusinessConditionQuery(businessHour, timeField, "false", "false");
	}

	/**
	 * Builds the same day-and-hour conditions directly on a date or timestamp column, without a
	 * leading AND and without any epoch conversion. The flags are compared with the string "true",
	 * so any other value, including null, counts as false.
	 */
	public static String getBusinessConditionQuery(Map<String, String> businessHour,String timeField, String isAvail, String isNullNeeded) {

		StringBuilder queryStringBuilder= new StringBuilder("");
		String startHourOperator = ">";
		String endHourOperator = "<=";
		// With isAvail "true" the window becomes start-inclusive and end-exclusive. For "9-17" the
		// matching hours are 9 through 16 instead of 10 through 17.
		if("true".equals(isAvail)) {
			startHourOperator = ">=";
			endHourOperator = "<";
		}
		try {
			boolean firstTime = true;
			initializeDayMap();
			if(businessHour != null && !businessHour.isEmpty()) {
				// This opening parenthesis is closed after the day conditions for SQL Server or
				// PostgreSQL/Kingbase, or removed by the reset below when no condition was
				// written.
				queryStringBuilder.append("(");
				if("true".equals(isNullNeeded)) {
					queryStringBuilder.append(" (");
				}
				if(ITOMDBParamUtil.getInstance().isMSSQL()){
					Iterator entriesIterator = businessHour.entrySet().iterator();
					while(entriesIterator.hasNext()) {
						Map.Entry entryObj = (Map.Entry) entriesIterator.next();
						String timeWindow = (String) entryObj.getValue();
						if(timeWindow != null && !timeWindow.equals("") && timeWindow.indexOf("-") != -1) {
							int startHour = Integer.parseInt(timeWindow.substring(0,timeWindow.indexOf("-")));
							int endHour = Integer.parseInt(timeWindow.substring(timeWindow.indexOf("-")+1));
							// The entry's key must be one of the lowercase day names in the maps,
							// since that is the only form either map is keyed by.
							String dayIndex = dayMapMsSql.get(entryObj.getKey());
							if(!firstTime) {
								queryStringBuilder.append(" OR ");
							}
							queryStringBuilder.append("(DATEPART(dw,");
							queryStringBuilder.append(timeField);
							queryStringBuilder.append(") = ");
							queryStringBuilder.append(dayIndex);
							queryStringBuilder.append(" AND ");
							queryStringBuilder.append("DATEPART(Hh,").append(timeField).append(" ) ")
							        .append(startHourOperator + startHour);
							if(endHour != ENDHOUR) {
								queryStringBuilder.append(" AND ");
								queryStringBuilder.append("DATEPART(Hh,").append(timeField).append(" ) ")
								        .append(endHourOperator + endHour);
							}
							queryStringBuilder.append(")");
							firstTime = false;
						}
					}
					queryStringBuilder.append(")");
				}
				else if(ITOMDBParamUtil.getInstance().isPgSQL() || ITOMDBParamUtil.getInstance().isKingbase()){
					Iterator entriesIterator = businessHour.entrySet().iterator();
					while(entriesIterator.hasNext()) {
						Map.Entry entryObj = (Map.Entry) entriesIterator.next();
						String timeWindow = (String) entryObj.getValue();
						if(timeWindow != null && !timeWindow.equals("") && timeWindow.indexOf("-") != -1) {
							int startHour = Integer.parseInt(timeWindow.substring(0,timeWindow.indexOf("-")));
							int endHour = Integer.parseInt(timeWindow.substring(timeWindow.indexOf("-")+1));
							String dayIndex = dayMapPgsql.get(entryObj.getKey());
							if(!firstTime) {
								queryStringBuilder.append(" OR ");
							}
							queryStringBuilder.append("(EXTRACT(DOW FROM  ");
							queryStringBuilder.append(timeField);
							queryStringBuilder.append(") = ");
							queryStringBuilder.append(dayIndex);
							queryStringBuilder.append(" AND ");
							queryStringBuilder.append("EXTRACT(HOUR FROM ").append(timeField).append(" ) ")
							        .append(startHourOperator + startHour);
							if(endHour != ENDHOUR) {
								queryStringBuilder.append(" AND ");
								queryStringBuilder.append("EXTRACT(HOUR FROM ").append(timeField).append(" ) ")
								        .append(endHourOperator + endHour);
							}
							queryStringBuilder.append(")");
							firstTime = false;
						}
					}
					queryStringBuilder.append(")");
				}
				if("true".equals(isNullNeeded)) {
					queryStringBuilder.append(" OR "+timeField + " IS NULL" + ") ");
				}
				// An empty result tells callers that the rule adds no restriction.
				if(firstTime) {
					queryStringBuilder.setLength(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		OpManagerLogger.printLog(4,"The queryString is::  " + queryStringBuilder.toString());
		return queryStringBuilder.toString();
	}

	/**
	 * Fills the day maps on first use, under the class lock, so that a caller never reads a map
	 * another thread is still filling. Both must be non-empty, because either database branch may
	 * be taken.
	 */
	public static synchronized void initializeDayMap() {
		if(!dayMapMsSql.isEmpty() && !dayMapPgsql.isEmpty()) {
			return;
		}
		// SQL Server numbering: Sunday is 1, so Monday is 2 and Saturday is 7.
		dayMapMsSql.put("monday", "2");
		dayMapMsSql.put("tuesday", "3");
		dayMapMsSql.put("wednesday", "4");
		dayMapMsSql.put("thursday", "5");
		dayMapMsSql.put("friday", "6");
		dayMapMsSql.put("saturday", "7");
		dayMapMsSql.put("sunday", "1");

		// PostgreSQL numbering: Sunday is 0 through Saturday 6, one less than the SQL Server
		// values for each day.
		dayMapPgsql.put("sunday", "0");
		dayMapPgsql.put("monday", "1");
		dayMapPgsql.put("tuesday", "2");
		dayMapPgsql.put("wednesday", "3");
		dayMapPgsql.put("thursday", "4");
		dayMapPgsql.put("friday", "5");
		dayMapPgsql.put("saturday", "6");
	}


}
