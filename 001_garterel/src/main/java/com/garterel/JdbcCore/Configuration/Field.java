package com.garterel.JdbcCore.Configuration;

import com.garterel.exuno.common.ExUnoCategory;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoRelationshipReferenceType;
import com.garterel.exuno.common.ExUnoUnit;
import com.garterel.exuno.definition.MetricDefinition;
import com.garterel.exuno.logging.ExUnoLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Configuration of a single queried field and the metric it produces.
 */
public class Field {

	/**
	 * Sql column key, can also take SQL functions like COUNT(*)
	 */
	private String key;
	
	/**
	 * Key result returns, for aliases, keys, functions etc. this will be what the value returns as.
	 */
	private String resultKey;
	
	/**
	 * Key before the last AS
	 */
	private String aliasedKey;
	
	/**
	 * Key the metric is output as.  Falls back to the resultKey when not set.
	 */
	private String outputKey;
	
	/**
	 * Part of the field definition.  Can be used if config specifies a constant value that all fields should contain.
	 * For example allows setting all records to the same group. 
	 */
	private String constantValue;
	
	/**
	 * Filters applied to a field.  Version filters can be used to make sure a field will not run for a certain version.
	 */
	private List<IFilter> filters;
	
	/**
	 * Name of the metric this field should return as.
	 */
	private String name;
	/**
	 * Data type such as FLOAT, COUNTER, STRING, etc.
	 */
	private ExUnoDataType type;
	/**
	 * Unit this field represents.
	 */
	private ExUnoUnit unit;
	/**
	 * Tags associated to this field/metric
	 */
	private Set<String> tags;
	/**
	 * Whether or not this field should be represented as a property or a metric
	 */
	private Boolean isProperty;
	/**
	 * Category this field/metric should be grouped by
	 */
	private String category;
	/**
	 * Custom description for this field.
	 */
	private String description;
	/**
	 * Used to define this metric as a external reference type
	 */
	private ExUnoRelationshipReferenceType externalRelationshipType;
	
	
	/**
	 * Splits only on the case-sensitive " AS ". "COUNT(*) AS total" gives aliasedKey "COUNT(*)"
	 * and resultKey "total", and "a AS b AS c" gives "a AS b" and "c". Without " AS ", aliasedKey
	 * is left untouched (null on a new Field) and resultKey is the trimmed key. key must not be
	 * null.
	 */
	public void setKey(String key) {
		
		this.key = key.trim();
		
		if(key.split(" AS ").length >= 2) {
			String[] keySplit = key.split(" AS ");
			resultKey = keySplit[keySplit.length - 1];
			StringBuilder aliasedKey = new StringBuilder(keySplit[0]);
			for(int i = 1; i < keySplit.length - 1; i++) {
				aliasedKey.append(" AS ");
				aliasedKey.append(keySplit[i]);
			}
			this.aliasedKey = aliasedKey.toString();
			
			this.aliasedKey = this.aliasedKey.trim();
			resultKey = resultKey.trim();
			
		}else {
			resultKey = key.trim();
		}
	}
	
	public String getKey() { return key; }
	public String getResultKey() { return resultKey; }
	public String getAliasedKey() { return aliasedKey; }
	public void setOutputKey(String outputKey) { this.outputKey = outputKey; }
	/**
	 * With an alias and no outputKey, the metric is output under the alias.
	 */
	public String getOutputKey() { return outputKey == null? resultKey : outputKey; }
	public void setName(String name) { this.name = name; }
	/**
	 * A missing name is logged as an error on every call, and the raw key is used instead.
	 */
	public String getName() {
		if(name == null){
			ExUnoLogger.error("No 'name' specified for field '" + this.key + "'");
			return key;
		} else {
			return name;
		}
	}
	public void setConstantValue(String constantValue) { this.constantValue = constantValue; }
	public String getConstantValue() { return constantValue; }
	public void setType(ExUnoDataType type) { this.type = type; }
	/**
	 * These getters substitute defaults for unset values. getMetricDefinition reads unit,
	 * description, tags and relationship type directly, so those defaults are not passed on there.
	 */
	public ExUnoDataType getType() {
		return (type == null)? ExUnoDataType.STRING : type;
	}
	/**
	 * Each entry is parsed here, so a malformed filter throws IllegalArgumentException while the
	 * config is being set. The new list replaces any earlier filters.
	 */
	public void setFilters(List<String> filters) {
		this.filters = new ArrayList<IFilter>();
		for(String filterText : filters) {
			this.filters.add(FilterFactory.getFilter(filterText));
		}
	}
	public void setUnit(ExUnoUnit unit) { this.unit = unit; }
	public ExUnoUnit getUnit() {
		return (unit == null)? ExUnoUnit.UNITLESS : unit;
	}
	public void setTags(Set<String> tags) { this.tags = tags; }
	/**
	 * When unset, a new empty set is returned on each call, so adding to it stores nothing.
	 */
	public Set<String> getTags() { return (tags == null)? new HashSet<String>() : tags; }
	public void setIsProperty(boolean isProperty) { this.isProperty = isProperty; }
	public boolean isProperty() { return (isProperty == null)? false : isProperty; }
	public void setCategory(String category) { this.category = category; }
	public String getCategory() { return (category == null)? ExUnoCategory.UNCATEGORIZED.toString() : category; }
	public void setDescription(String description) { this.description = description; } 
	public String getDescription() { return (description == null)? key : description; } 
	public void setExternalRelationshipType(ExUnoRelationshipReferenceType externalRelationshipType) { this.externalRelationshipType = externalRelationshipType; }
	public ExUnoRelationshipReferenceType getExternalRelationshipType() {
		return (externalRelationshipType == null)? ExUnoRelationshipReferenceType.NONE : externalRelationshipType;
	} 
	
	/**
	 * Whether every filter of this field passes for the given execution flags.
	 * @param executionFlags
	 * @return true if the field should be collected
	 */
	public boolean shouldCollect(Map<String, ?> executionFlags) {
		// Every filter must pass, and checking stops at the first one that fails. With no filters
		// the field is always collected.
		if(filters != null) {
			for(IFilter filter : filters) {
				if(filter.shouldExecute(executionFlags)) {
					ExUnoLogger.debug("Executing: filter " + filter.why(executionFlags));
				} else {
					ExUnoLogger.debug("Not Executing: filter " + filter.why(executionFlags));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Creates exuno MetricDefinition from this field info
	 * @return the metric definition
	 */
	public MetricDefinition getMetricDefinition() {
		
		// An empty category falls back to UNCATEGORIZED, just like a missing one.
		MetricDefinition metricDefinition = new MetricDefinition(getOutputKey(), getName());
		
		if(unit != null) { metricDefinition.withUnits(unit); }
		if(description != null) { metricDefinition.withDescription(description); }
		if(tags != null) { metricDefinition.withTags(tags); }
		if(isProperty()) { metricDefinition.asProperty(); }
		if(category != null && !category.isEmpty()) { metricDefinition.withCategory(new ExUnoCategory(category)); } else {metricDefinition.withCategory(ExUnoCategory.UNCATEGORIZED); }
		// Types are tested in the order boolean, counter, float, integer. Anything else, including
		// an unset type, becomes a string metric.
		if(getType().isBoolean()) { metricDefinition.asBoolean(); } 
		else if(getType().isCounter()) { metricDefinition.asCounter(); }
		else if(getType().isFloat()) { metricDefinition.asFloat(); }
		else if(getType().isInteger()) { metricDefinition.asInteger(); }
		else { metricDefinition.asString(); }
		
		// NONE or any other value adds no external relationship.
		if(externalRelationshipType != null){
			if(externalRelationshipType.equals(ExUnoRelationshipReferenceType.IDENTIFIER)) { metricDefinition.asExternalIdentifier(); }
			else if(externalRelationshipType.equals(ExUnoRelationshipReferenceType.REFERENCE_TO_PARENT))  { metricDefinition.asExternalReferenceToParent(); }
			else if(externalRelationshipType.equals(ExUnoRelationshipReferenceType.REFERENCE_TO_CHILD)) { metricDefinition.asExternalReferenceToChild(); }
			else if(externalRelationshipType.equals(ExUnoRelationshipReferenceType.REFERENCE_TO_COMPANION)) { metricDefinition.asExternalReferenceToCompanion(); }
		}
		
		return metricDefinition;
	}
}
