/*
 * Applies advanced-report filters in two ways. getMatchedValues tests a filter in memory against a
 * list of strings. getApplicableGroups runs it over the logical-group names read from the database
 * and can widen each match to its nested groups. getModifiedColumnValueArray and formCriteria turn
 * a filter into a SQL condition on an inventory column, appended to a buffer. Every method
 * lower-cases the operator first, then reads a "not" prefix as negation and the rest of the name
 * as the kind of comparison.
 */
package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.me.opmanager.server.util.LogicalGroupUtil;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import org.json.JSONArray;

/**
 * Advanced-report filters. An operator is one of equals, notequals, contains, notcontains,
 * startswith and endswith (any case); a filter holds for a value when it holds for any of the
 * filter's values (for the negative operators: for none).
 */
public class AdvancedReportsUtil {

	/**
	 * formCriteria upper-cases the column type and compares it with these, so values of these
	 * types are written unquoted for the equality operators.
	 */
	private static final List<String> NUMERIC_TYPES = List.of("BIGINT", "INTEGER", "SMALLINT", "NUMERIC", "REAL", "DOUBLE PRECISION");

	/**
	 * The logical groups (of interfaces, or of devices) whose names match the filter, with the
	 * groups nested in them when includeSubGroups; their ids when asIds, else their names.
	 */
	public static Set<String> getApplicableGroups(JSONArray values, String operator, boolean isInterface, boolean includeSubGroups, boolean asIds) throws SQLException {
		// Group name to its MOID, in query order. If two rows share a name, the last id wins.
		Map<String, Long> groups = new LinkedHashMap<>();
		for (Object[] group : DBQueryUtil.getRows("SELECT mo.NAME, mo.MOID FROM ManagedObject mo INNER JOIN LogicalGroup lg ON lg.NAME = mo.NAME WHERE lg.GROUPTYPE = ?",
				isInterface ? "interface" : "device")) {
			// The casts expect NAME as a String and MOID as a Long; any other type throws
			// ClassCastException.
			groups.put((String) group[0], (Long) group[1]);
		}
		Map<Long, String> names = new LinkedHashMap<>();
		// Every matched name comes from the keys of groups, so the lookup below always finds an
		// id.
		for (String group : getMatchedValues(values, operator, new ArrayList<>(groups.keySet()))) {
			long groupId = groups.get(group);
			// Without subgroups this is just the group's own id. Otherwise LogicalGroupUtil
			// returns a comma-separated id string such as "5,12,13", and each part is parsed
			// below.
			String ids = !includeSubGroups ? String.valueOf(groupId)
					: isInterface ? LogicalGroupUtil.getInstance().getInterfaceLogicalGroupChildGroups(groupId) : LogicalGroupUtil.getInstance().getLogicalGroupChildGroups(groupId);
			for (String id : ids.split(",")) {
				// The name is filled in later. A subgroup reached from two matched groups stays
				// one key.
				names.put(Long.valueOf(id), null);
			}
		}
		// replace only names ids that are already keys. A subgroup id that is not among the groups
		// read keeps a null name.
		groups.forEach((name, id) -> names.replace(id, name));
		Set<String> result = new LinkedHashSet<>();
		// The set drops duplicates, so with asIds false any number of null names count once.
		names.forEach((id, name) -> result.add(asIds ? String.valueOf(id) : name));
		return result;
	}

	/** The candidates the filter holds for, ignoring case. */
	public static List<String> getMatchedValues(JSONArray values, String operator, List<String> candidates) {
		// Example: values ["core"] with "notContains" on ["Core-Switches","Edge"]. For the first
		// candidate any is true, so it is dropped; "Edge" has any false, so it is kept. With no
		// values, positive operators match nothing and negative ones match every candidate.
		String op = operator.toLowerCase();
		boolean negative = op.startsWith("not");
		List<String> matched = new ArrayList<>();
		for (String candidate : candidates) {
			boolean any = false;
			for (int i = 0; i < values.length(); i++) {
				String value = values.get(i).toString().toLowerCase();
				String text = candidate.toLowerCase();
				// A "contains" suffix covers both contains and notcontains. Any operator that is
				// not startswith or endswith, including equals, notequals and unknown names, falls
				// back to equality.
				any |= op.endsWith("contains") ? text.contains(value) : op.equals("startswith") ? text.startsWith(value)
						: op.equals("endswith") ? text.endsWith(value) : text.equals(value);
			}
			// Exclusive or: positive operators keep candidates that matched some value, negative
			// ones keep candidates that matched none.
			if (any != negative) {
				matched.add(candidate);
			}
		}
		return matched;
	}

	/** The values as LIKE patterns for the contains, startswith and endswith operators. */
	public static JSONArray getModifiedColumnValueArray(JSONArray values, String operator) {
		String op = operator.toLowerCase();
		JSONArray patterns = new JSONArray();
		for (int i = 0; i < values.length(); i++) {
			// Backslash-escapes % and _ so they match themselves and do not act as LIKE wildcards.
			String value = values.get(i).toString().replace("%", "\\%").replace("_", "\\_");
			// Example: "ab_c" becomes "ab\_c%" for startswith, "%ab\_c" for endswith and "%ab\_c%"
			// for contains or notcontains. The equality operators get no wildcards.
			patterns.put((op.endsWith("contains") || op.equals("endswith") ? "%" : "") + value + (op.endsWith("contains") || op.equals("startswith") ? "%" : ""));
		}
		return patterns;
	}

	/**
	 * Appends the filter's condition on the column: IN or NOT IN for the equality operators, LIKE
	 * patterns (made by getModifiedColumnValueArray) for the others. Values of numeric columns must be
	 * numbers; other values are quoted. With ignoreCase both sides are lower-cased.
	 */
	public static void formCriteria(String operator, StringBuffer out, JSONArray values, String column, String columnType, boolean ignoreCase) {
		String op = operator.toLowerCase();
		// The numeric check only matters for the equality operators. LIKE values are always
		// quoted.
		boolean numeric = NUMERIC_TYPES.contains(columnType.toUpperCase());
		String col = ignoreCase ? "LOWER(" + column + ")" : column;
		// Any operator not ending in "equals" takes the LIKE path, and its values are used as
		// given, so they must already be patterns.
		boolean like = !op.endsWith("equals");
		boolean negative = op.startsWith("not");
		// A negative LIKE joins its terms with AND, since no pattern may match; a positive one
		// uses OR. Example: "notequals" on mo.NAME with ["a","b'c"] and ignoreCase gives
		// (LOWER(mo.NAME) NOT IN ('a','b''c')).
		StringJoiner condition = like ? new StringJoiner(negative ? " AND " : " OR ", "(", ")") : new StringJoiner(",", "(" + col + (negative ? " NOT IN (" : " IN ("), "))");
		for (int i = 0; i < values.length(); i++) {
			String value = values.get(i).toString();
			// BigDecimal throws NumberFormatException for a non-number. toPlainString avoids
			// exponent form, e.g. "1E+3" is written 1000. Single quotes in text are doubled.
			String literal = numeric && !like ? new BigDecimal(value).toPlainString() : "'" + (ignoreCase ? value.toLowerCase() : value).replace("'", "''") + "'";
			condition.add(like ? col + (negative ? " NOT LIKE " : " LIKE ") + literal : literal);
		}
		out.append(condition);
	}
}
