/*
 * Filter contract: decide from execution flags whether to run, and explain why.
 */
package com.garterel.JdbcCore.Configuration;

import java.util.Map;

public interface IFilter {
	public Boolean shouldExecute(Map<String, ?> executionFlags);
	public String why(Map<String, ?> executionFlags);
}
