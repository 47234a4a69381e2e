package com.garterel.JdbcCore.Configuration;

import com.garterel.JdbcCore.ITimeHandler;
import com.garterel.exuno.common.DefinitionNotFoundException;
import com.garterel.exuno.common.ExUnoCategory;
import com.garterel.exuno.common.ExUnoMetricClass;
import com.garterel.exuno.common.InvalidValueException;
import com.garterel.exuno.definition.ExUnoDefinition;
import com.garterel.exuno.definition.IMetricDefinition;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.result.ExUnoMetric;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.IResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Base for a configured query. It builds the SQL from its fields and filters and turns result rows
 * into metrics.
 */
public abstract class Query {

	protected String name;
	protected String query;
	protected Field timestampField;
	protected Field timezoneField;
	protected List<Field> fields;
	protected Map<String, Field> fieldMap;	//Used to lookup field info from key name
	protected Map<String, Field> aliasedFieldMap;
	protected List<IFilter> filters;
	protected String metricLayout;
	//For row based param sets
	protected String nameColumn;
	protected String valueColumn;

	protected ErrorConfig onError;

	private ITimeHandler timeHandler;
	
	public void setName(String name){this.name = name;}
	public String getName(){ return this.name; }
	public void setQuery(String query) { this.query = query; }
	public String getQuery() {return query;}

	/**
	 * The key is kept as written, alias included, for the select list. The result key is what
	 * reads the value back from rows.
	 */
	public void setTimestampField(String timestampField) {
		this.timestampField = new Field();
		this.timestampField.setKey(timestampField.trim());
	}
	//Use the config field name for field lookup - returns null if not specified
	public String getTimestampField() {
		if(timestampField == null) { return null; }
		return timestampField.getKey();
	}
	//Use the return field name for field lookup - returns null if not specified
	public String getResultTimestampField() {
		if(timestampField == null) { return null; }
		return timestampField.getResultKey();
	}
	public void setTimezoneField(String timezoneField) { 
		this.timezoneField = new Field();
		this.timezoneField.setKey(timezoneField);
	}
	public String getTimezoneField() {
		if(timezoneField == null) { return null; }
		return timezoneField.getKey();
	}
	public String getResultTimezoneField() {
		if(timezoneField == null) { return null; }
		return timezoneField.getResultKey();
	}
	/**
	 * Clears fieldMap so that getFieldByKey rebuilds it from the new list.
	 */
	public void setFields(List<Field> fields) {
		this.fieldMap = null;
		this.fields = fields;
	}
	public List<Field> getFields(){ return fields; }
	public void setFilters(List<String> filters) {
		this.filters = new ArrayList<IFilter>();
		for(String filterText : filters) {
			this.filters.add(FilterFactory.getFilter(filterText));
		}
	}
	public void setMetricLayout(String metricLayout) { this.metricLayout = metricLayout; }
	public String getMetricLayout(){return this.metricLayout;}
	public void setNameColumn(String nameColumn) { this.nameColumn = nameColumn; }
	public String getNameColumn() {return nameColumn;}
	public void setValueColumn(String valueColumn) { this.valueColumn = valueColumn; }
	public String getValueColumn() {return valueColumn;}
	public void setOnError(ErrorConfig onError) { this.onError = onError; }
	public ErrorConfig getOnError() { 
		if(onError == null) { onError = new ErrorConfig(); } 
		return onError;
	}
	
	public void setTimeHandler(ITimeHandler timeHandler){
		this.timeHandler = timeHandler;
	}
	
	public ITimeHandler getTimeHandler(){ return timeHandler; }

	/**
	 * Returns the Result object(s) for this query based on the input result set of rows.
	 * @param result
	 * @return resources keyed by identifier
	 */
	public abstract Map<String, IResource> parseResult(List<Map<String, Object>> result, Map<String, ?> executionFlags, ResourceKind resourceKind, boolean isSet);
	/**
	 * Returns an empty string when any query-level filter fails, so callers must check for that.
	 * metricLayout must be set.
	 */
	public String generateQuery(Map<String, String> executionFlags) {
		ExUnoLogger.debug("Attempting to run base query: " + query);
		//Test for filter
		if(filters != null) {
			for(IFilter filter : filters) {
				if(filter.shouldExecute(executionFlags)) {
					ExUnoLogger.debug("Executing: filter " + filter.why(executionFlags));
				} else {
					ExUnoLogger.debug("Not Executing: filter " + filter.why(executionFlags));
					return "";
				}
			}
		}
		//Build columns string
		String columns = "";
		// Row-based queries select only the name and value columns. Otherwise the select list
		// takes every collectable field without a constant value, then the timestamp and timezone
		// keys.
		if(metricLayout.equalsIgnoreCase("row_based")) {
			columns = nameColumn + ", ";
			columns = columns + valueColumn + ", ";
		} else {
			for(Field field : fields) {
				//If filter passes and is not constant value, add to columns
				if(field.shouldCollect(executionFlags) && field.getConstantValue() == null) {
					columns = columns + field.getKey() + ", ";
				}
			}
			//Add timestamp field
			if(getTimestampField() != null) {
				columns = columns + getTimestampField() + ", ";
			}
			//Add timezone field
			if(getTimezoneField() != null) {
				columns = columns + getTimezoneField() + ", ";
			}
		}
		//Subtract trailing ", "
		if(columns.length() > 2) {
			// When no columns were added, %columns% is replaced by an empty string.
			columns = columns.substring(0, columns.length() - 2);
		}
		//replace placeholders in generated query
		String generatedQuery = query.replaceAll("%columns%", columns);
		// Each execution flag "key" fills every "%key%" placeholder in the query text, "$" and "\"
		// in its value included.
		for(String key : executionFlags.keySet()) {
			generatedQuery = generatedQuery.replaceAll("%" + key + "%", Matcher.quoteReplacement(executionFlags.get(key)));
		}
		return generatedQuery;
	}

	/**
	 * Get a field inside this param set.
	 * @param resultKey
	 * @return the field, or null if none matches
	 */
	protected Field getFieldByKey(String resultKey) {
		//Build field Map if necessary
		if(fieldMap == null) {
			// Built once on first use. A later field with the same result key replaces an earlier
			// one.
			fieldMap = new HashMap<String, Field>();
			for(Field field : fields) {
				fieldMap.put(field.getResultKey(), field);
			}
		}
		return fieldMap.get(resultKey);
	}
	
	/**
	 * Holds only fields whose key has an AS alias, keyed by the text before the last AS. Built
	 * once on first use.
	 */
	protected Field getFieldByAliasedKey(String resultKey) {
		if(aliasedFieldMap == null) {
			aliasedFieldMap = new HashMap<String, Field>();
			for(Field field : fields) {
				if(field.getAliasedKey() != null) {
					aliasedFieldMap.put(field.getAliasedKey(), field);
				}
			}
			
		}
		return aliasedFieldMap.get(resultKey);
	}

	/**
	 * Get the date associated with this row
	 * @param row
	 * @return the row's date, or the current date if it cannot be determined
	 */
	protected Date getDate(Map<String, Object> row) {
		// Needs both timestamp and timezone. Falls back to the current time when either column is
		// not configured, either value is absent from the row, no time handler is set, or the
		// handler returns null.
		if(getTimestampField() == null || getTimezoneField() == null) return new Date();
		Object timestamp = row.get(getResultTimestampField());
		Object timezone = row.get(getResultTimezoneField());
		if(timestamp == null || timezone == null) return new Date();
		if(timeHandler == null) return new Date();
		Date date = timeHandler.getDate(timestamp, timezone);	
		if(date == null) return new Date();
		return date;	
	}
	
	/**
	 * Converts row result into column result.
	 * @param result
	 * @return a single column based row
	 */
	protected List<Map<String, Object>> convertRowBasedResult(List<Map<String, Object>> result) {
		//Return column based row.
		List<Map<String, Object>> columnBasedResult = new ArrayList<Map<String, Object>>();
		// All rows collapse into one map of name to value, and a later row with the same name
		// overwrites an earlier one. An empty result gives a list holding one empty map.
		Map<String, Object> columns = new HashMap<String, Object>();
		for(Map<String, Object> row : result) {
			Object nameValue = row.get(nameColumn);
			String name = nameValue == null ? null : nameValue.toString();
			Object value = row.get(valueColumn);
			// A name equal to a field's aliased key is stored under its result key. For "COUNT(*)
			// AS total", a row named "COUNT(*)" is stored as "total".
			Field aliasedField = getFieldByAliasedKey(name);
			if(aliasedField != null) {
				name = aliasedField.getResultKey();
			}
			if(name == null) {
				ExUnoLogger.warn("cannot find nameColumn '" + nameColumn + "' in row: " + row);
			} else if(value == null){
				ExUnoLogger.warn("cannot find valueColumn '" + valueColumn + "' in row: " + row);
			} else {
				columns.put(name, value);
			}
		}
		columnBasedResult.add(columns);
		return columnBasedResult;
	}

	/**
	 * Takes in pattern, separated by comma, where part before first comma is the string to populate using substitution values.
	 * After the first comma placeholders are separated by comma and each \% is replaced in order with its corresponding value
	 * 
	 * For example: Performance Info \%, Collection Host
	 * @param pattern
	 * @param substitutionValues
	 * @return the populated string
	 */
	protected String replacePlaceholders(String pattern, Map<String, ?> substitutionValues) {
		//Get the pattern string and placeholder tokens
		if(!pattern.contains(",")) { return pattern; }
		// Text before the first comma is the template. A pattern without a comma was already
		// returned unchanged, \% included.
		String result = pattern.substring(0, pattern.indexOf(","));
		String tokenString = pattern.substring(pattern.indexOf(",") + 1);
		List<String> tokens = Arrays.asList(tokenString.split(","));
		//Replace placeholders
		for(String token : tokens) {
			// Each token fills the next \% in order. For example, "Performance Info \%, Collection
			// Host" with Collection Host = "db1" gives "Performance Info db1". Missing values
			// become empty, extra tokens change nothing, and any unfilled \% stays as written.
			Object value = substitutionValues.get(token.trim());
			value = (value == null)? "" : value;
			//quoteReplacement is in case the value uses the '$' character
			result = result.replaceFirst("\\\\%", Matcher.quoteReplacement(value.toString().trim()));
		} 
		return result;
	}

	/**
	 * Generates the exuno metric based on field type and value that is passed in.
	 * @param field
	 * @param metricValue
	 * @return the metric, or null for an unsupported type
	 */
	protected IMetric createExUnoMetric(Field field, Object metricValue, boolean isKey, Date timestamp, Set<String> tags) {
		// metricValue must not be null and is trimmed before parsing. Counter and integer values
		// parse as Long, so "1.5" throws NumberFormatException to the caller. A boolean is true
		// only for "true", ignoring case. Unhandled types return null.
		ExUnoLogger.debug("Creating metric for field " + field.getKey() + " type " + field.getType());
		String stringValue = metricValue.toString().trim();
		if(field.getType().isString()) {
			return new ExUnoMetric(field.getOutputKey(), field.getName(), stringValue, convertMetricClass(isKey, field.isProperty())).withUnits(field.getUnit()).withCategory(convertCategory(field.getCategory())).withTimestamp(timestamp).withExternalRelationshipType(field.getExternalRelationshipType()).withTags(tags);
		} else if(field.getType().isCounter()) {
			return new ExUnoMetric(field.getOutputKey(), field.getName(), Long.valueOf(stringValue), convertMetricClass(isKey, field.isProperty())).withUnits(field.getUnit()).withCategory(convertCategory(field.getCategory())).withTimestamp(timestamp).withExternalRelationshipType(field.getExternalRelationshipType()).withTags(tags).asCounter();
		} else if(field.getType().isInteger()) {
			return new ExUnoMetric(field.getOutputKey(), field.getName(), Long.valueOf(stringValue), convertMetricClass(isKey, field.isProperty())).withUnits(field.getUnit()).withCategory(convertCategory(field.getCategory())).withTimestamp(timestamp).withExternalRelationshipType(field.getExternalRelationshipType()).withTags(tags);
		} else if(field.getType().isFloat()){
			return new ExUnoMetric(field.getOutputKey(), field.getName(), Double.valueOf(stringValue), convertMetricClass(isKey, field.isProperty())).withUnits(field.getUnit()).withCategory(convertCategory(field.getCategory())).withTimestamp(timestamp).withExternalRelationshipType(field.getExternalRelationshipType()).withTags(tags);
		} else if(field.getType().isBoolean()){
			return new ExUnoMetric(field.getOutputKey(), field.getName(), Boolean.valueOf(stringValue), convertMetricClass(isKey, field.isProperty())).withUnits(field.getUnit()).withCategory(convertCategory(field.getCategory())).withTimestamp(timestamp).withExternalRelationshipType(field.getExternalRelationshipType()).withTags(tags);
		}
		return null;
	}

	/**
	 * The value type comes from the definition registered for resourceKind and the output key, not
	 * from the field's type. A missing definition or an unparsable value is logged and gives null.
	 */
	protected IMetric createExUnoMetric(String resourceKind, Field field, Object metricValue, Date timestamp) {
		ExUnoLogger.debug("Creating metric for field " + field.getKey() + " type " + field.getType());
		String stringValue = metricValue.toString().trim();

		try{
			IMetricDefinition definition = ExUnoDefinition.getMetricDefinition(resourceKind, field.getOutputKey());
			if(definition.isString()) {
				return definition.toMetric(stringValue).withTimestamp(timestamp);
			} else if(definition.isCounter() || definition.isInteger()) {
				return definition.toMetric(Long.valueOf(stringValue)).withTimestamp(timestamp);
			} else if(definition.isFloat()) {
				return definition.toMetric(Double.valueOf(stringValue)).withTimestamp(timestamp);
			} else if(definition.isBoolean()) {
				return definition.toMetric(Boolean.valueOf(stringValue)).withTimestamp(timestamp);
			}
		} catch(DefinitionNotFoundException e) {
			ExUnoLogger.error("Could not find metric definition for resource type '" + resourceKind + "' and metric type '" + field.getOutputKey() + "'");
		} catch (InvalidValueException e) {
			ExUnoLogger.error("Invalid value '" + stringValue + "' for resource type '" + resourceKind + "' and metric type '" + field.getOutputKey() + "'.\n" + e.getMessage());
		} catch (NumberFormatException e) {
			ExUnoLogger.error("Invalid value '" + stringValue + "' for resource type '" + resourceKind + "' and metric type '" + field.getOutputKey() + "'.\n" + e.getMessage());
		}
		return null;
	}

	/**
	 * Returns ExUnoMetricClass from isKey and isProperty config settings
	 * @param isKey
	 * @param isProperty
	 * @return the metric class
	 */
	private ExUnoMetricClass convertMetricClass(boolean isKey, boolean isProperty) {
		// isKey takes precedence over isProperty.
		if(isKey) {
			return ExUnoMetricClass.KEY;
		} else if(isProperty) {
			return ExUnoMetricClass.PROPERTY;
		}
		return ExUnoMetricClass.METRIC;
	}
	
	/**
	 * If the string is empty or null returns ExUnoCategory.UNCATEGORIZED otherwise returns new ExUnoCategory(category).
	 * @param category
	 * @return the category
	 */
	private ExUnoCategory convertCategory(String category) {
		return (category == null || category.isEmpty())? ExUnoCategory.UNCATEGORIZED : new ExUnoCategory(category);
	}
}
