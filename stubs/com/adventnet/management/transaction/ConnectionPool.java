/*
 * Stand-in for the framework's connection pool (not served by any registry): one JDBC connection
 * to the server's PostgreSQL database, opened from conf/database.properties (the system property
 * DB_NAME, when set, names another database) and reopened when it is closed. Callers close their
 * statements; the connection stays open.
 */
package com.adventnet.management.transaction;

import com.adventnet.nms.util.FileConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

public class ConnectionPool {

	private static final ConnectionPool INSTANCE = new ConnectionPool();

	private Connection connection;

	public static ConnectionPool getInstance() {
		return INSTANCE;
	}

	/** The database settings: host, port, name (DB_NAME wins), user and password. */
	public static Properties getDatabaseParams() {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(FileConstants.CONF_DIR + "database.properties")) {
			props.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the database settings", e);
		}
		props.setProperty("name", System.getProperty("DB_NAME", props.getProperty("name")));
		return props;
	}

	public synchronized Connection getConnection() {
		try {
			if (connection == null || connection.isClosed()) {
				Properties props = getDatabaseParams();
				String url = "jdbc:postgresql://" + props.getProperty("host", "localhost") + ":" + props.getProperty("port", "5432") + "/"
						+ props.getProperty("name") + "?stringtype=unspecified";
				connection = DriverManager.getConnection(url, props.getProperty("user"), props.getProperty("password"));
			}
			return connection;
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot connect to the database", e);
		}
	}

	public PreparedStatement getPreparedStatement(String sql) throws SQLException {
		return getConnection().prepareStatement(sql);
	}
}
