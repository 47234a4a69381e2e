/*
 * Allows execution when a dotted version flag is at least a fixed version, reusing VersionFilter's
 * less-or-equal test with its arguments swapped.
 */
package com.garterel.JdbcCore.Configuration.Filters;

import com.garterel.JdbcCore.Configuration.IFilter;

import java.util.Map;

public class MinVersionFilter extends VersionFilter implements IFilter {

    private String key;
    private String value;

    public MinVersionFilter(String key, String value){

        this.key = key;
        this.value = value;
    }

    @Override
    public Boolean shouldExecute(Map<String, ?> executionFlags) {

        if(!executionFlags.containsKey(key)){
            return true;
        }

        // The fixed minimum is the left side here, so minimum "2.1" against flag "2.0.9" fails:
        // the second segments compare 1 against 0.
        return lessThanOrEqual(value, executionFlags.get(key).toString());
    }

    @Override
    public String why(Map<String, ?> executionFlags) {
        return "Min Filter for " + key + ": " + value + " <= " + executionFlags.get(key) + "? " + shouldExecute(executionFlags);
    }

}
