/* Stand-in for the framework's relational API (not served by any registry): JDBC on the server's database. */
package com.adventnet.nms.util;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RelationalAPI {

	public Connection getConnection() {
		return ConnectionPool.getInstance().getConnection();
	}

	public ResultSet executeQuery(PreparedStatement ps) throws SQLException {
		return ps.executeQuery();
	}
}
