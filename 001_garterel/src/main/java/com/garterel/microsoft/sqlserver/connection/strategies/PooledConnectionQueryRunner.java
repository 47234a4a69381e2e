package com.garterel.microsoft.sqlserver.connection.strategies;

import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.microsoft.sqlserver.SqlServerJtdsUrl;
import org.apache.commons.dbcp2.ConnectionFactory;
import org.apache.commons.dbcp2.DriverManagerConnectionFactory;
import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.apache.commons.dbcp2.PoolingDataSource;
import org.apache.commons.pool2.impl.GenericObjectPool;

import javax.sql.DataSource;

/**
 * This is a query connection strategy, used to serve a set of queries
 * from a pool of connections.
 */
public class PooledConnectionQueryRunner extends AbstractQueryRunnerConnectionStrategy {

	private PoolingDataSource dataSource;
	private GenericObjectPool<PoolableConnection> connectionPool;
	private String connectionUrl;

	/**
	 * No connection is opened here. The factory creates connections only when the pool needs one
	 * for a borrower.
	 */
	public PooledConnectionQueryRunner(SqlServerJtdsUrl sqlServerJtdsUrl, int connectionPoolSizeMax) {
		this.connectionUrl = sqlServerJtdsUrl.createURL();
		String userName = sqlServerJtdsUrl.getUsername();
		String password = sqlServerJtdsUrl.getPassword();

		// This creates our connection factory which will create jdbc connections as needed
		// the connections are held by the pool
		ConnectionFactory connectionFactory =
				new DriverManagerConnectionFactory(connectionUrl, userName, password);

		// This creates our poolable connection factory
		PoolableConnectionFactory poolableConnectionFactory =
				new PoolableConnectionFactory(connectionFactory, null);

		//Here we create our connection pool
		connectionPool = new GenericObjectPool<>(poolableConnectionFactory);
		// Caps how many connections are open at once. With default pool settings, a borrower
		// beyond the cap blocks until a connection is returned.
		connectionPool.setMaxTotal(connectionPoolSizeMax); //this would be 8 by default
		//Since we allow the connection pool to be generic we should set the poolable conn factory back
		poolableConnectionFactory.setPool(connectionPool);

		// load a connection pool into a data source so we can use this when creating a QueryRunner
		dataSource =  new PoolingDataSource<>(connectionPool);

		//now that we have a connection pool configured we'll log data about this to our debug logs for possible support cases
		logConnectionPoolStats("startup", connectionPool);
		ExUnoLogger.debug("Created PooledConnectionQueryRunner for jdbc url [" + connectionUrl + "]");
	}

	@Override
	public DataSource getDataSource() {
		// Returning the pooling source makes the inherited query methods borrow a connection per
		// call. Closing that connection hands it back to the pool.
		return dataSource;
	}

	@Override
	public void close() {
		ExUnoLogger.debug("Closing connection pool for jdbc url" + connectionUrl);
		// Stats are logged before close so the counts describe the pool as it was used.
		logConnectionPoolStats("shutdown", connectionPool);
		if (connectionPool != null) {
			// Destroys idle connections and closes the pool. Borrowing afterwards fails, so the
			// runner cannot be reused.
			connectionPool.close();
		}
	}

	//logs to a set amount of data about the pool so we can track more deeply to what is occurring on the pool at a given time
	private void logConnectionPoolStats(String lifecycle, GenericObjectPool<PoolableConnection> connectionPool)
	{
		String newline = System.lineSeparator(); //java 8 compatible newline string
		StringBuilder sb = new StringBuilder("{Connection pool ")
				.append(lifecycle).append(": {");
		sb.append("min idle:" + connectionPool.getMinIdle()).append(", ");
		sb.append("max idle:" + connectionPool.getMaxIdle()).append(", ");
		sb.append("num idle:" + connectionPool.getNumIdle()).append(", ");
		sb.append("max total:" + connectionPool.getMaxTotal()).append(", ");
		// Created and borrowed counts are cumulative over the pool's life, while the idle and
		// active counts are current. At startup nothing has been borrowed yet.
		sb.append("created :" + connectionPool.getCreatedCount()).append(", ");
		sb.append("borrowed :" + connectionPool.getBorrowedCount()).append(", ");
		sb.append("num active:" + connectionPool.getNumActive()).append("}}").append(newline);
		ExUnoLogger.debug(sb.toString());
	}
}
