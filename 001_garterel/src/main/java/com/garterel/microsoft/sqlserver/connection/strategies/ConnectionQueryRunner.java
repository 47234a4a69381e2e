/*
 * Opens one JDBC connection from the URL and credentials that SqlServerJtdsUrl builds, then runs
 * each two-argument query on that same connection until close releases it. A failed connect is
 * rethrown as IllegalStateException.
 */
package com.garterel.microsoft.sqlserver.connection.strategies;

import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.microsoft.sqlserver.SqlServerJtdsUrl;
import org.apache.commons.dbutils.ResultSetHandler;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * This is a utility class, used to pass in a single connection to a set of 
 * queries.
 */
public class ConnectionQueryRunner extends AbstractQueryRunnerConnectionStrategy {

	Connection sqlConnection;
	String connectionUrl;

	public ConnectionQueryRunner(SqlServerJtdsUrl sqlServerJtdsUrl) {
		
		this.connectionUrl = sqlServerJtdsUrl.createURL();
		
		try {
			sqlConnection = DriverManager.getConnection(connectionUrl, sqlServerJtdsUrl.getUsername(), sqlServerJtdsUrl.getPassword());
		} catch (SQLException e) {
			throw new IllegalStateException("Failed to create connection using " + connectionUrl + e.getMessage(), e);
		}
		ExUnoLogger.debug("Created ConnectionQueryRunner for jdbc url [" + connectionUrl + "]");
	}

	@Override
	public <T> T query(String sql, ResultSetHandler<T> rsh) throws SQLException {
		// Passing the held connection to the parent query leaves it open afterwards, so later
		// queries can reuse it.
		return super.query(sqlConnection, sql, rsh);
	}

	@Override
	public void close() {
		ExUnoLogger.debug("Closing connection for jdbc url " + connectionUrl);
		if (sqlConnection != null) {
			try {
				sqlConnection.close();
			} catch (SQLException e) {
				// Close errors are logged and swallowed, so close never throws.
				ExUnoLogger.error("Failed closing sql connection " + e.getMessage(), e);
			}
		}
	}
}
