/*
 * buildCriteriaQuery must run before buildPreparedStatement: it stores the SQL text and its
 * parameter list in fields, which buildPreparedStatement then binds to a new statement. The SELECT
 * list and the match pattern both call column, which adds each group's join to one ordered set, so
 * a table shared by several criteria is joined once. pattern calls condition for each logical id
 * and appends the values in the order their placeholders appear.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SQL of a scheduled profile's criteria. The elements are the ManagedObject rows (alias mo)
 * of the profile's MOIDs, or for a group profile (module 2) the members of its groups; each
 * criterion brings its group's table through the group's join. The query returns the name of
 * every element that satisfies the match pattern, then the value each criterion read, in
 * ascending logical-id order. Columns and joins come from the catalogue only; every value is a
 * parameter.
 */
public class AlarmProfileQueryBuilder {

	/**
	 * Each token may be preceded by whitespace. Only upper-case AND and OR are read, so a pattern
	 * with "and" fails.
	 */
	private static final Pattern TOKEN = Pattern.compile("\\s*(\\d+|AND|OR|\\(|\\))");

	private String sql;
	private final List<Object> params = new ArrayList<>();

	public AlarmProfileQueryBuilder buildCriteriaQuery(String matchCondition, Map<Integer, CriteriaModel> criteria, Map<Integer, AlarmProfileCriteriaGroup> groups, int moduleID,
			int subModuleID, ArrayList<Long> moids) throws Exception {
		Set<String> joins = new LinkedHashSet<>();
		StringBuilder select = new StringBuilder("SELECT mo.NAME");
		// The TreeMap sorts by logical id, so the select columns follow ascending ids whatever the
		// input map's order.
		for (CriteriaModel model : new TreeMap<>(criteria).values()) {
			select.append(", ").append(column(model, groups, joins));
		}
		List<Object> whereParams = new ArrayList<>();
		StringBuilder where = new StringBuilder(" WHERE mo.MOID IN (");
		// For a group profile the ids are group ids, and the element set becomes those groups'
		// members.
		if (moduleID == 2) {
			where.append("SELECT MEMBERID FROM LogicalGroupMembers WHERE GROUPID IN (");
		}
		where.append(moids.isEmpty() ? "NULL" : String.join(", ", Collections.nCopies(moids.size(), "?"))).append(moduleID == 2 ? "))" : ")");
		// The ids are bound first because their placeholders come before the pattern's. An empty
		// list writes IN (NULL), which matches no row.
		whereParams.addAll(moids);
		where.append(" AND (").append(pattern(matchCondition, criteria, groups, joins, whereParams)).append(')');
		// The SELECT has no placeholders, so the parameter order is the WHERE clause's.
		this.sql = select + " FROM ManagedObject mo" + (joins.isEmpty() ? "" : " " + String.join(" ", joins)) + where;
		// Cleared so that a reused builder binds only the latest query's values.
		this.params.clear();
		this.params.addAll(whereParams);
		return this;
	}

	/** A new statement, with the parameters bound, on each call: the caller closes it. */
	public PreparedStatement buildPreparedStatement() throws Exception {
		PreparedStatement ps = ConnectionPool.getInstance().getPreparedStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			ps.setObject(i + 1, params.get(i));
		}
		return ps;
	}

	/** The pattern with each logical id replaced by its criterion's condition. */
	private String pattern(String matchCondition, Map<Integer, CriteriaModel> criteria, Map<Integer, AlarmProfileCriteriaGroup> groups, Set<String> joins, List<Object> values) throws Exception {
		StringBuilder condition = new StringBuilder();
		Matcher matcher = TOKEN.matcher(matchCondition.trim());
		int end = 0;
		// The start check stops at the first character no token covers, e.g. the '#' in "1 # 2",
		// which leaves end short of the length.
		while (matcher.find() && matcher.start() == end) {
			String token = matcher.group(1);
			if (Character.isDigit(token.charAt(0))) {
				CriteriaModel model = criteria.get(Integer.valueOf(token));
				if (model == null) {
					throw new IllegalArgumentException("The pattern " + matchCondition + " names no criterion " + token);
				}
				// Each condition is parenthesised, so an OR inside it cannot bind to the pattern's
				// operators: "1 AND (2 OR 3)" becomes (c1) AND ( (c2) OR (c3) ).
				condition.append('(').append(condition(model, column(model, groups, joins), values)).append(')');
			} else {
				condition.append(' ').append(token).append(' ');
			}
			end = matcher.end();
		}
		if (end != matchCondition.trim().length()) {
			throw new IllegalArgumentException("Cannot read the pattern " + matchCondition);
		}
		return condition.toString();
	}

	/**
	 * The column a criterion reads, alias-qualified: its own, or the value type its additional
	 * condition names. Its table's joins are added to joins.
	 */
	private static String column(CriteriaModel model, Map<Integer, AlarmProfileCriteriaGroup> groups, Set<String> joins) {
		AlarmProfileCriteriaGroup group = groups.get(model.handlerID);
		AlarmProfileCriteria definition = group == null ? null : group.getCriteria(model.columnName);
		if (definition == null) {
			throw new IllegalArgumentException("No criterion " + model.columnName + " in criteria group " + model.handlerID);
		}
		String columnName = model.columnName;
		if (group.getValueTypes() != null) {
			for (AlarmProfileCriteria valueType : group.getValueTypes()) {
				// A null additionalColumn matches nothing and keeps the criterion's own column.
				// When several value types match, the last one wins, in the catalogue's spelling.
				if (valueType.columnName.equalsIgnoreCase(model.additionalColumn)) {
					columnName = valueType.columnName;
				}
			}
		}
		if (!group.getTableJoin().isEmpty()) {
			joins.add(group.getTableJoin());
		}
		if (definition.tableJoin != null && !definition.tableJoin.isEmpty()) {
			joins.add(definition.tableJoin);
		}
		// The alias is the model's own, not the group's getTableAlias.
		return model.tableAlias + "." + columnName;
	}

	/** The SQL condition of one criterion on its column; its values go to values. */
	private static String condition(CriteriaModel model, String column, List<Object> values) {
		String value = model.criteriaValue;
		switch (model.condition) {
		case "isEmpty":
			// For text, an empty string also counts as empty; other types test only for NULL.
			return model.columnType == 2 ? column + " IS NULL OR " + column + " = ''" : column + " IS NULL";
		case "isNotEmpty":
			return model.columnType == 2 ? column + " IS NOT NULL AND " + column + " <> ''" : column + " IS NOT NULL";
		default:
		}
		if (model.columnType == 3) {
			String[] range = value.split("-");
			values.add(range[0].trim());
			values.add(range[range.length - 1].trim());
			// NULLIF keeps an empty column from reaching the INET cast.
			String inRange = "CAST(NULLIF(" + column + ", '') AS INET) BETWEEN CAST(? AS INET) AND CAST(? AS INET)";
			// Every condition other than "=" means outside the range, and COALESCE makes a null or
			// empty address count as outside.
			return "=".equals(model.condition) ? inRange : "NOT COALESCE(" + inRange + ", FALSE)";
		}
		// Double.valueOf throws NumberFormatException on a non-numeric value. Boolean.valueOf
		// gives false for anything but "true" in any case.
		Object bound = model.columnType == 1 ? (Object) Double.valueOf(value) : model.columnType == 4 ? (Object) Boolean.valueOf(value) : value;
		switch (model.condition) {
		case "=":
			values.add(bound);
			return column + " = ?";
		case "!=":
			values.add(bound);
			// IS DISTINCT FROM also keeps rows whose column is NULL.
			return column + " IS DISTINCT FROM ?";
		case ">=":
			values.add(bound);
			return column + " >= ?";
		case "<=":
			values.add(bound);
			return column + " <= ?";
		case "startsWith":
			values.add(likeEscape(value) + "%");
			return column + " LIKE ?";
		case "endsWith":
			values.add("%" + likeEscape(value));
			return column + " LIKE ?";
		case "contains":
			values.add("%" + likeEscape(value) + "%");
			return column + " LIKE ?";
		case "notContains":
			values.add("%" + likeEscape(value) + "%");
			// Rows whose column is NULL also count as not containing the value.
			return column + " IS NULL OR " + column + " NOT LIKE ?";
		default:
			throw new IllegalArgumentException("Unknown condition " + model.condition);
		}
	}

	private static String likeEscape(String value) {
		// The backslash is replaced first so that the escapes added for % and _ are not doubled;
		// "50%_a" becomes 50\%\_a.
		return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	@Override
	public String toString() {
		return sql + " " + params;
	}
}
