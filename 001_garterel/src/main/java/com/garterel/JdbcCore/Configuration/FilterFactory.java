/*
 * Turns one configuration string of the form "<kind> <name>=<value>" into a filter object.
 * Field.setFilters and Query.setFilters call it once per configured string and then ask each
 * filter whether to run.
 */
package com.garterel.JdbcCore.Configuration;

import com.garterel.JdbcCore.Configuration.Filters.ContainsFilter;
import com.garterel.JdbcCore.Configuration.Filters.MaxFilter;
import com.garterel.JdbcCore.Configuration.Filters.MaxVersionFilter;
import com.garterel.JdbcCore.Configuration.Filters.MinFilter;
import com.garterel.JdbcCore.Configuration.Filters.MinVersionFilter;

public class FilterFactory {

	/**
	 * Given a string in config will determine the filter to create.
	 * @param filterText filter in the form "<kind> <name>=<value>"
	 * @return the matching filter
	 */
	public static IFilter getFilter(String filterText) {
		// Prefixes are tested in order and each must end in a space, so "minV x=1" never matches
		// "min ". The replaceFirst call removes only the leading kind word.
		if(filterText.startsWith("contains ")) {
			// Exactly one '=' is needed. "a=b=c" splits into three parts and throws. "a=" splits
			// into one part, since split drops the trailing empty string, and also throws. Parts
			// are not trimmed, so "a = b" keeps its spaces.
			String[] args = filterText.replaceFirst("contains ", "").split("=");
			if(args.length == 2) {
				return new ContainsFilter(args[0], args[1]);
			} else {
				throw new java.lang.IllegalArgumentException("getFilter argument '" + filterText + "' cannot parse into valid ContainsFilter");
			}
		}else if(filterText.startsWith("min ")) {
			String[] args = filterText.replaceFirst("min ", "").split("=");
			if(args.length == 2) {
				return new MinFilter(args[0], args[1]);
			} else {
				throw new java.lang.IllegalArgumentException("getFilter argument '" + filterText + "' cannot parse into valid MinFilter");
			}
		}else if(filterText.startsWith("max ")) {
			String[] args = filterText.replaceFirst("max ", "").split("=");
			if(args.length == 2) {
				return new MaxFilter(args[0], args[1]);
			} else {
				throw new java.lang.IllegalArgumentException("getFilter argument '" + filterText + "' cannot parse into valid MaxFilter");
			}
		}else if(filterText.startsWith("minV ")) {
			String[] args = filterText.replaceFirst("minV ", "").split("=");
			if(args.length == 2) {
				return new MinVersionFilter(args[0], args[1]);
			} else {
				throw new java.lang.IllegalArgumentException("getFilter argument '" + filterText + "' cannot parse into valid MinVersionFilter");
			}
		}else if(filterText.startsWith("maxV ")) {
			String[] args = filterText.replaceFirst("maxV ", "").split("=");
			if(args.length == 2) {
				return new MaxVersionFilter(args[0], args[1]);
			} else {
				throw new java.lang.IllegalArgumentException("getFilter argument '" + filterText + "' cannot parse into valid MaxVersionFilter");
			}
		}
		// Any other kind word, such as "equals x=1", reaches this line and fails.
		throw new java.lang.IllegalArgumentException("getFilter argument '" + filterText + "' cannot parse into valid IFilter");
	}
}
