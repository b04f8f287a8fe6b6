/*
 * Serializable value for one inventory filter. It holds the column, table, column type, operator
 * and values exactly as given; nothing is checked or parsed here. The values stay as JSON array
 * text, and reading them is left to the caller.
 */
package com.calvodex.opmanager.server.advancedreports.ondemandreports;

import java.io.Serializable;

/**
 * One inventory filter of an advanced report: a column of a table, the operator and its values
 * (a JSON array).
 */
public class OnDemandReportFilterObject implements Serializable {

	/**
	 * Every field is a String, so default serialization covers the whole object. No
	 * serialVersionUID is declared, so one is computed from the class.
	 */
	private final String columnName;
	private final String columnValue;
	private final String tableName;
	private final String columnType;
	private final String operator;

	public OnDemandReportFilterObject(String columnName, String columnValue, String tableName, String columnType, String operator) {
		this.columnName = columnName;
		this.columnValue = columnValue;
		this.tableName = tableName;
		this.columnType = columnType;
		this.operator = operator;
	}

	public String getColumnName() {
		return columnName;
	}

	/** The values as a JSON array. */
	public String getColumnValue() {
		return columnValue;
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnType() {
		return columnType;
	}

	public String getOperator() {
		return operator;
	}
}
