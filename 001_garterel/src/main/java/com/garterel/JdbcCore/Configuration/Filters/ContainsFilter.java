/*
 * Decides whether an item may run by comparing one execution flag with a fixed string, ignoring
 * case, and reports that comparison as a readable line.
 */
package com.garterel.JdbcCore.Configuration.Filters;

import com.garterel.JdbcCore.Configuration.IFilter;

import java.util.Map;

public class ContainsFilter implements IFilter {

	private String key;
	private String value;
	
	public ContainsFilter(String key, String value){
		this.key = key;
		this.value = value;
	}
	
	@Override
	public Boolean shouldExecute(Map<String, ?> executionFlags) {
		
		// A flag absent from the map lets the item run, so only a flag that is present can block
		// it.
		if (executionFlags.containsKey(key)){
			return executionFlags.get(key).toString().equalsIgnoreCase(value);
		} else {
			return true;
		}
	}

	@Override
	public String why(Map<String, ?> executionFlags) {
		return "Contains Filter for " + key + ": " + executionFlags.get(key) + " contains " + value + "? " + shouldExecute(executionFlags);
	}

}
