/*
 * Holds one criterion's catalogue definition in public fields, with the value type set from a type
 * name by getCriteriaType. The criteria group and the query builder read these fields directly.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One criterion of the catalogue (conf/AlarmProfileCriteria.xml, or a row of a dynamic group's
 * query): the column it tests, its label and unit keys, its value type (1 numeric, 2 text, 3 IP
 * range, 4 boolean), the named values it may take, and the alias and join of its table when they
 * differ from its group's.
 */
public class AlarmProfileCriteria {

	/**
	 * Indexed by column type. getCriteriaType never returns 0, so only a criterion built with the
	 * empty constructor keeps type 0, and it shows with the empty name.
	 */
	static final String[] TYPE_NAMES = {"", "NUMERIC", "STRING", "IPRANGE", "BOOLEAN"};

	public String columnName;
	public String displayName;
	public String unit;
	public int columnType;
	public ArrayList<HashMap<String, String>> defaultFilter;
	/**
	 * Empty means the group's join and alias apply.
	 */
	public String tableJoin = "";
	public String tableAlias = "";

	public AlarmProfileCriteria() {
	}

	public AlarmProfileCriteria(String name, String displayName, String type, ArrayList<HashMap<String, String>> defaultFilter, String unit, String tableJoin, String tableAlias) {
		this.columnName = name;
		this.displayName = displayName;
		this.columnType = getCriteriaType(type);
		this.defaultFilter = defaultFilter;
		this.unit = unit;
		this.tableJoin = tableJoin;
		this.tableAlias = tableAlias;
	}

	/** NUMERIC 1, IPRANGE 3, BOOLEAN 4, any other type 2 (text). */
	public int getCriteriaType(String type) {
		for (int i = 1; i < TYPE_NAMES.length; i++) {
			// Index 2 is skipped, so STRING, null, lower-case names and unknown names all reach
			// the text default.
			if (i != 2 && TYPE_NAMES[i].equals(type)) {
				return i;
			}
		}
		return 2;
	}
}
