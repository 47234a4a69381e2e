/*
 * Turns the rows of a query result into resources that hold metrics, one resource per row, keyed
 * by unique id. parseResult validates the metric layout and routes row-based results through
 * convertRowBasedResult before the shared column-based parsing. Each mapped, non-null column
 * becomes a metric, tagged with the query's name when one is set. Constant fields, filled from the
 * execution flags, are added afterwards. A later row with the same unique id replaces the earlier
 * resource.
 */
package com.garterel.JdbcCore.Configuration.Queries;

import com.garterel.JdbcCore.Configuration.Field;
import com.garterel.JdbcCore.Configuration.Query;
import com.garterel.JdbcCore.Configuration.ResourceKind;
import com.garterel.exuno.common.DefinitionNotFoundException;
import com.garterel.exuno.common.KeyNotSpecifiedException;
import com.garterel.exuno.definition.ExUnoDefinition;
import com.garterel.exuno.definition.IResourceDefinition;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.result.ExUnoResource;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.IResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MetricQuery extends Query {

    @Override
    public Map<String, IResource> parseResult(List<Map<String, Object>> result, Map<String, ?> executionFlags, ResourceKind resourceKind, boolean useExUnoDefinitions) {

        // A missing layout fails before any row is read, with the same message as an unknown
        // layout.
        if(metricLayout == null){
            throw new IllegalStateException("Query attribute metricLayout must exist and be either 'column_based' or 'row_based'");
        }

        if(metricLayout.equalsIgnoreCase("column_based")){
            return parseColumnBasedResult(result, executionFlags, resourceKind, useExUnoDefinitions);
        }
        else if(metricLayout.equalsIgnoreCase("row_based")){
            // Row-based results need both nameColumn and valueColumn before conversion. After
            // conversion they take the same column-based path.
            if(nameColumn == null || valueColumn == null) {
                throw new IllegalStateException("Query attributes nameColumn and nameValue must exist when metricLayout is 'row_based'");
            }
            return parseColumnBasedResult(convertRowBasedResult(result), executionFlags, resourceKind, useExUnoDefinitions);
        }
        else {
            throw new IllegalStateException("Query attribute metricLayout must exist and be either 'column_based' or 'row_based'");
        }

    }

    protected Map<String, IResource> parseColumnBasedResult(List<Map<String, Object>> result, Map<String, ?> executionFlags, ResourceKind resourceKind, boolean useExUnoDefinitions) {
    	Map<String, IResource> resources = new HashMap<>();
    
    	for(Map<String,Object> row : result){
    		List<IMetric> metrics = new ArrayList<>();
    		Date timestamp = getDate(row);
    		// This stays empty unless a column or a constant field matches the resource kind's
    		// name key.
    		String resourceName = "";
    		
    		    //build all metrics found in resultset
    		for(String fieldName : row.keySet()){
    			
    			Field field = getFieldByKey(fieldName);
    			Object metricValue = row.get(fieldName);
    			
       		    // An unmapped column or a null value skips only that column, whereas EventQuery
       		    // drops the whole row when it meets a null.
       		    if(field == null){
    			   continue;	
    		    }
                
       		    if(metricValue == null) {
                    continue;
                }
    			
    			// Key status is decided per column, so non-key columns still become metrics,
    			// flagged false.
    			Boolean isKey = resourceKind.getKeys().contains(fieldName);

    			if(resourceKind.getName().equals(fieldName)){
    				resourceName = metricValue.toString();
    			}

    			Set<String> tags = field.getTags();
    			
    			// A null tag set is replaced with a new set so that the query tag can still be
    			// added.
    			if(tags == null){
    				tags = new HashSet<>();
    			}
    			
    			// With query name "cpu", each column metric gets the tag "q_cpu". These tags reach
    			// only the non-definition branch, and constant fields below pass field.getTags()
    			// instead.
    			if(this.name != null) {
    				tags.add("q_" + this.name);
    			}
    			
    			if(useExUnoDefinitions){
    				
    				IMetric metric = createExUnoMetric(resourceKind.getResourceKind(), field, metricValue, timestamp);
    				
    				if(metric != null) {
	    				metrics.add(metric);
	    			}
    			} else {
                    IMetric metric = createExUnoMetric(field, metricValue, isKey, timestamp, tags);

                    if(metric != null) {
                        metrics.add(metric);
                    }
                }
    		}
    		
    		for(Field field : getFields()){ //build fields defined with constant values
        		// The constant fields added are those with a constant value whose shouldCollect
        		// check passes on the execution flags; they are independent of the row's columns.
        		if((field.getConstantValue() != null) && (field.shouldCollect(executionFlags))){
        			Boolean isKey = resourceKind.getKeys().contains(field.getResultKey());
    				// Constants are filled from the execution flags, and an empty result skips the
    				// field.
    				String value = replacePlaceholders(field.getConstantValue(), executionFlags);

                    if(value.equals("")){
    					continue;
    				}

                    // Because this runs after the column loop, a constant field can override a
                    // resource name taken from a column.
                    if(resourceKind.getName().equals(field.getResultKey())){
        				resourceName = value;
        			}
                    
                    if(useExUnoDefinitions){
                        
                        IMetric metric = createExUnoMetric(resourceKind.getResourceKind(), field, value, timestamp);
                        
                        if(metric != null) {
                            metrics.add(metric);
                        }
                    } else {
                        IMetric metric = createExUnoMetric(field, value, isKey, timestamp, field.getTags());

                        if(metric != null) {
                            metrics.add(metric);
                        }
                    }
        		}
        	}
    		
    		if(useExUnoDefinitions) {
    			
    		    try {
                    // If the lookup fails or a key is missing, the error is logged and that row
                    // yields no resource.
                    IResourceDefinition resourceDefinition = ExUnoDefinition.getResourceDefinition(resourceKind.getResourceKind());
                    IResource resource = resourceDefinition.toResource(resourceName, metrics);
                    // put replaces any earlier resource with the same id, so only the last row for
                    // that id survives.
                    resources.put(resource.getUniqueId(), resource);
                } catch (DefinitionNotFoundException e) {
                    ExUnoLogger.error("Could not find metric definition for resource type: " + resourceKind);
                } catch (KeyNotSpecifiedException e) {
                    ExUnoLogger.error("Key not specified for resource type: " + resourceKind + "\n" + e.getMessage());
                }
            } else {
                
                // Unlike in EventQuery, this resource is built without an event list.
                IResource resource = new ExUnoResource(resourceKind.getResourceKind(), resourceKind.getResourceKindLabel(), resourceName, metrics);
                resources.put(resource.getUniqueId(), resource);
            }
    	}
    		
    	return resources;
    }
}
