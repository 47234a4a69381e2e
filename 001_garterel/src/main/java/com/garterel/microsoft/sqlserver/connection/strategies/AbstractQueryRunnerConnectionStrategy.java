package com.garterel.microsoft.sqlserver.connection.strategies;

import org.apache.commons.dbutils.QueryRunner;

/**
 * Subclasses must implement a close method to ensure underlying resources are cleaned up
 */
public abstract class AbstractQueryRunnerConnectionStrategy extends QueryRunner {

	/**
	 *  Close implementation allows for proper resource management based on query runner strategy
	 */
	public abstract void close();
}
