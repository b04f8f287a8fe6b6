/*
 * Looks up custom-field aliases in the database on every call; this code keeps no cache.
 */
package com.adventnet.me.opmanager.server.util;

import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.SQLException;

/**
 * The aliases users gave the custom-field columns of devices and interfaces (table
 * CustomFieldConfig).
 */
public class CustomFieldCacheHandler {

	/**
	 * Field-type codes compared with FIELDTYPE in CustomFieldConfig.
	 */
	public static int DEVICE_CUSTOM_FIELD = 1;
	public static int INTERFACE_CUSTOM_FIELD = 2;

	private static final CustomFieldCacheHandler INSTANCE = new CustomFieldCacheHandler();

	public static CustomFieldCacheHandler getInstance() {
		return INSTANCE;
	}

	/** The alias of the custom-field column, or the column itself when it has none. */
	public String getAliasNameByUDFVal(String udfColumn, int fieldType) {
		try {
			Object alias = DBQueryUtil.getFirstValue("SELECT ALIASNAME FROM CustomFieldConfig WHERE FIELDTYPE = ? AND COLUMNNAME = ?", fieldType, udfColumn);
			// When the query yields null, the column name itself is returned, so a field with no
			// alias shows its raw column name. An SQL failure becomes an unchecked exception.
			return alias == null ? udfColumn : (String) alias;
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read the alias of " + udfColumn, e);
		}
	}
}
