/*
 * Reads the database product name once, lowercased, and answers which database is in use by
 * testing that name for substrings.
 */
package com.adventnet.me.opmanager.operations.dbutil;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.SQLException;

/**
 * The flavour of the server's database, read once from the product name of its JDBC connection.
 */
public class ITOMDBParamUtil {

	private static final ITOMDBParamUtil INSTANCE = new ITOMDBParamUtil();

	private String productName;

	public static ITOMDBParamUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Synchronized so that concurrent first calls read the metadata only once.
	 */
	private synchronized String productName() {
		// Cached only after a successful read; a failed read throws IllegalStateException and
		// leaves the cache empty, so the next call tries again.
		if (productName == null) {
			try {
				productName = ConnectionPool.getInstance().getConnection().getMetaData().getDatabaseProductName().toLowerCase();
			} catch (SQLException e) {
				throw new IllegalStateException("Cannot read the database product", e);
			}
		}
		return productName;
	}

	public boolean isMSSQL() {
		return productName().contains("microsoft sql server");
	}

	public boolean isPgSQL() {
		return productName().contains("postgresql");
	}

	public boolean isKingbase() {
		return productName().contains("kingbase");
	}
}
