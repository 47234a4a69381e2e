/*
 * Allows execution when a dotted version flag is no higher than a fixed version, using the segment
 * comparison inherited from VersionFilter, and explains the check as text.
 */
package com.garterel.JdbcCore.Configuration.Filters;

import com.garterel.JdbcCore.Configuration.IFilter;

import java.util.Map;

public class MaxVersionFilter extends VersionFilter implements IFilter {

    private String key;
    private String value;

    public MaxVersionFilter(String key, String value){

        this.key = key;
        this.value = value;
    }

    @Override
    public Boolean shouldExecute(Map<String, ?> executionFlags) {

        if(!executionFlags.containsKey(key)){
            return true;
        }

        // The flag is the left side, so flag "1.2" with limit "1.2.0" passes, because trailing
        // zero segments count as equal.
        return lessThanOrEqual(executionFlags.get(key).toString(), value);
    }

    @Override
    public String why(Map<String, ?> executionFlags) {
        return "Max Filter for " + key + ": " + executionFlags.get(key) + " <= " + value + "? " + shouldExecute(executionFlags);
    }

}
