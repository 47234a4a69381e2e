/*
 * Allows execution when a numeric flag is at most a fixed limit, with both sides compared as
 * doubles, and explains the check as text.
 */
package com.garterel.JdbcCore.Configuration.Filters;

import com.garterel.JdbcCore.Configuration.IFilter;

import java.util.Map;

public class MaxFilter implements IFilter {

	private String key;
	private Double value;
	
	/**
	 * The limit is parsed once, here, so a non-numeric limit throws NumberFormatException at
	 * construction rather than when the filter is evaluated.
	 */
	public MaxFilter(String key, String value){
		this.key = key;
		this.value = Double.parseDouble(value);
	}
	
	public MaxFilter(String key, Double value){
		this.key = key;
		this.value = value;
	}
	
	@Override
	public Boolean shouldExecute(Map<String, ?> executionFlags) {
		// A missing flag passes. A present flag is parsed from its toString, e.g. flag "7.5"
		// against limit 10 gives 7.5 <= 10.0, which is true.
		if(executionFlags.containsKey(key)){
			return Double.parseDouble(executionFlags.get(key).toString()) <= value;
		} else {
			return true;
		}
	}

	@Override
	public String why(Map<String, ?> executionFlags) {
		return "Max Filter for " + key + ": " + executionFlags.get(key) + " <= " + value + "? " + shouldExecute(executionFlags);
	}

}
