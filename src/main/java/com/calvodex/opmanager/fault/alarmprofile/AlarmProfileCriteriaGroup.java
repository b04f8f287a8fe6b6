/*
 * Holds one criteria group read from the catalogue and collects its criteria through addCriteria.
 * It serves them two ways: getProperties turns them into label maps for the profile editor, and
 * getCriteria, getTableAlias and getTableJoin give the query builder each criterion's definition
 * and table. Label keys are resolved through NmsUtil.GetString only when described; the stored
 * fields keep the raw keys.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import com.adventnet.nms.util.NmsUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One CRITERIAGROUP of conf/AlarmProfileCriteria.xml: the criteria over one table, the join that
 * brings the table to the element (ManagedObject mo), the alias of its columns, the module it
 * serves (1 devices, 3 interfaces), the query of a dynamic group and its value types. (Its
 * KEYQUERY is not read.)
 */
public class AlarmProfileCriteriaGroup {

	private final Integer id;
	private final String name;
	private final String displayName;
	private final String tableJoin;
	private final String tableAlias;
	private final String query;
	private final String module;
	private final String dynamicModel;
	private final ArrayList<AlarmProfileCriteria> valueTypes;
	/**
	 * Filled only through addCriteria after construction; getCriteriaList hands out this same
	 * list.
	 */
	private final ArrayList<AlarmProfileCriteria> criteriaList = new ArrayList<>();

	public AlarmProfileCriteriaGroup(Integer id, String name, String displayName, String tableJoin, String tableAlias, String query, String keyQuery, String module, String dynamicModel,
			ArrayList<AlarmProfileCriteria> valueTypes) {
		this.id = id;
		this.name = name;
		this.displayName = displayName;
		this.tableJoin = tableJoin;
		this.tableAlias = tableAlias;
		this.query = query;
		this.module = module;
		// Null is stored as the empty string, so getDynamicModel never returns null.
		this.dynamicModel = dynamicModel == null ? "" : dynamicModel;
		this.valueTypes = valueTypes;
	}

	public void addCriteria(AlarmProfileCriteria criteria) {
		criteriaList.add(criteria);
	}

	/**
	 * What the profile editor shows of this group: its id (an Integer), name and label, and its
	 * criteria and value types with their labels, units and named values.
	 */
	public HashMap<String, Object> getProperties(int moduleID, int subModuleID, ArrayList<Long> selectedItems) {
		HashMap<String, Object> props = new HashMap<>();
		props.put("criteriaID", id);
		props.put("name", name);
		props.put("displayName", NmsUtil.GetString(displayName));
		props.put("criteriaList", describe(criteriaList));
		// A group without value types gives an empty list, not null.
		props.put("valueTypes", describe(valueTypes == null ? new ArrayList<>() : valueTypes));
		return props;
	}

	/**
	 * Builds one map per criterion in list order. Each named value keeps its key and has only its
	 * value resolved as a label, and a null defaultFilter gives an empty list.
	 */
	private static ArrayList<HashMap<String, Object>> describe(ArrayList<AlarmProfileCriteria> list) {
		ArrayList<HashMap<String, Object>> described = new ArrayList<>();
		for (AlarmProfileCriteria criteria : list) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("name", criteria.columnName);
			map.put("displayName", NmsUtil.GetString(criteria.displayName));
			// The type number indexes TYPE_NAMES directly, e.g. 3 gives IPRANGE.
			map.put("valueType", AlarmProfileCriteria.TYPE_NAMES[criteria.columnType]);
			map.put("unit", NmsUtil.GetString(criteria.unit));
			ArrayList<HashMap<String, String>> filter = new ArrayList<>();
			if (criteria.defaultFilter != null) {
				for (HashMap<String, String> entry : criteria.defaultFilter) {
					HashMap<String, String> labelled = new HashMap<>();
					labelled.put("key", entry.get("key"));
					labelled.put("value", NmsUtil.GetString(entry.get("value")));
					filter.add(labelled);
				}
			}
			map.put("defaultFilter", filter);
			described.add(map);
		}
		return described;
	}

	public int getModuleID() {
		// Integer.parseInt throws NumberFormatException when module is null or not a number.
		return Integer.parseInt(module);
	}

	public String getDynamicModel() {
		return dynamicModel;
	}

	public String getCriteriaGroupName() {
		return name;
	}

	public ArrayList<AlarmProfileCriteria> getCriteriaList() {
		return criteriaList;
	}

	public String getCriteriaQuery() {
		return query;
	}

	public String getTableJoin() {
		return tableJoin;
	}

	/** The alias of the criterion's own table when it names one, else the group's. */
	public String getTableAlias(String columnName) {
		AlarmProfileCriteria criteria = getCriteria(columnName);
		// E.g. a criterion with alias ifd in a group aliased mo gives ifd; an empty or null alias,
		// or an unknown column, gives mo.
		return criteria != null && criteria.tableAlias != null && !criteria.tableAlias.isEmpty() ? criteria.tableAlias : tableAlias;
	}

	/** The criterion of that column, or null. */
	public AlarmProfileCriteria getCriteria(String columnName) {
		for (AlarmProfileCriteria criteria : criteriaList) {
			// Exact, case-sensitive match; the first criterion added with that column wins.
			if (criteria.columnName.equals(columnName)) {
				return criteria;
			}
		}
		return null;
	}

	public ArrayList<AlarmProfileCriteria> getValueTypes() {
		return valueTypes;
	}
}
