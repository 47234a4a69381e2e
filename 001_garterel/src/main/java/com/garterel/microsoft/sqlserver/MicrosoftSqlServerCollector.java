package com.garterel.microsoft.sqlserver;

import com.garterel.JdbcCore.JdbcCollector;
import com.garterel.JdbcCore.JdbcConfiguration;
import com.garterel.exuno.common.DefinitionNotFoundException;
import com.garterel.exuno.common.DuplicateEntryException;
import com.garterel.exuno.common.ExUnoCategory;
import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.common.ExUnoTimer;
import com.garterel.exuno.common.ExUnoUnit;
import com.garterel.exuno.definition.CollectionResultDefinition;
import com.garterel.exuno.definition.ICollectionResultDefinition;
import com.garterel.exuno.definition.IRelationshipDefinition;
import com.garterel.exuno.definition.MetricDefinition;
import com.garterel.exuno.definition.RelationshipDefinition;
import com.garterel.exuno.definition.ResourceDefinition;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ExUnoCollectionResult;
import com.garterel.exuno.result.ExUnoMetric;
import com.garterel.exuno.result.ExUnoRelationship;
import com.garterel.exuno.result.ExUnoResource;
import com.garterel.exuno.result.ICollectionResult;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.IRelationship;
import com.garterel.exuno.result.IResource;
import com.garterel.exuno.result.IResourceEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 
 * Class that handles collecting the information from SQL Server instance
 *
 */
class MicrosoftSqlServerCollector
{	
	/**
	 * Static function that will perform the collection by calling the respective other collectors.
	 * 
	 * @param connectionInfo the connection information to use
	 * @throws ExUnoException on error
	 * @return the collection result
	 */
	public static ICollectionResult collect(ConnectionInfo connectionInfo) throws ExUnoException
	{			
		// first make sure we have the driver initialized!
		MicrosoftSqlServerConnectionManager.initializeDriver();
		
		// if we are in query plan mode, let's do that right now.
		if(connectionInfo.get("collection_mode").equals("query_plan"))
		{
			// Query plan mode returns here without creating a connection manager, merging results
			// or building relationships.
			return MicrosoftSqlServerQueryPlanCollector.explainQuery(connectionInfo);	
		}
		else // Otherwise do a normal collection.
		{
			MicrosoftSqlServerConnectionManager connectionManager = new MicrosoftSqlServerConnectionManager(connectionInfo);
			
			// Sets up the Config Object
			MicrosoftSqlServerConfiguration msSqlServerConfig = new MicrosoftSqlServerConfiguration(connectionInfo);
			msSqlServerConfig.setMicrosoftSqlServerConnectionManager(connectionManager);
			
			try
			{
				// The finally below closes the connection whether the collection returns or
				// throws.
				return performCollection(connectionInfo, connectionManager, msSqlServerConfig); // Collects the metrics and resources.
			}
			finally
			{
				if(connectionManager != null)
				{
					connectionManager.closeConnection();
				}
			}
		}
	}
	
	/**
	 * Performs a collection.
	 * 
	 * @param connectionInfo the connection info to use
	 * @param connectionManager the connection manager to use.
	 * @param msSqlServerConfig the configuration object
	 * @return the collection result
	 * @throws ExUnoException on error
	 */
	private static ICollectionResult performCollection(ConnectionInfo connectionInfo, MicrosoftSqlServerConnectionManager connectionManager, MicrosoftSqlServerConfiguration msSqlServerConfig) throws ExUnoException
	{
		ExUnoCollectionResult finalCollectionResult = new ExUnoCollectionResult();
		
		List<ICollectionResult> collectionResults;
		
		ExUnoTimer.captureTime("Performing concurrent collection");
		try
		{
			// Each callable yields its own partial result, and the same resource can appear in
			// several of them.
			collectionResults = new ConcurrentCollector(connectionManager, connectionInfo)
						            						 .runCallablesAndGatherJdbcCollections(msSqlServerConfig);
		}
		finally
		{
			// This is logged in finally so the elapsed time shows up even when the concurrent
			// collection throws.
			ExUnoTimer.logSecondsSince("Performing concurrent collection");
		}		
		
		String databaseExclPatternString = connectionInfo.get("database_excl_pattern");
		
		Pattern databaseExclPattern = null;
		// When no pattern is configured, no database is excluded.
		if(databaseExclPatternString != null)
		{
			try
			{
				databaseExclPattern = Pattern.compile(databaseExclPatternString);
			}
			catch(PatternSyntaxException pse)
			{
				// A bad pattern fails the whole call after the concurrent collection has already
				// run. It is thrown unchecked, not as ExUnoException, and the connection is still
				// closed by the finally in collect.
				throw new IllegalStateException("Exclude Databases by Regular Expression value '" + databaseExclPatternString + "' is not a valid regular expression.");
			}
		}
		
		// Everything after this runs in a fixed order. First the partial results are merged. Then
		// duplicate events are dropped, because merging can pull events for one resource from
		// several partial results. Then relationships are built. Roll ups come last, because the
		// cluster roll ups find cluster_node resources as children through those relationships.
		ExUnoLogger.debug("Merging collected results");
		
		// merge separate collection results into final one
		for(ICollectionResult partialResult : collectionResults)
		{
			for(IResource resource : partialResult.getResources())
			{
				// Only database resources are filtered. Files and other resources that refer to an
				// excluded database stay in the result.
				if(databaseExclPattern != null && "database".equals(resource.getType()))
				{
					// find() matches anywhere in the name, so the pattern "tmp" excludes both
					// "tmp_db" and "mytmp". Anchor the pattern with ^ and $ to match the whole
					// name.
					if(databaseExclPattern.matcher(resource.getName()).find()) // if the pattern is found inside the name of the resource we want to skip it.
					{
						ExUnoLogger.info("Excluding database '" + resource.getName() + "' because it matches exclusion pattern '" + databaseExclPatternString + "'.");
						continue;
					}
					else
					{
						ExUnoLogger.debug("Not excluding database '" + resource.getName() + "' because it does not match exclusion pattern '" + databaseExclPatternString + "'.");
					}
				}		
				
				// Partial results can report the same unique id. The first one seen becomes the
				// stored resource, and later ones only add their metrics and events into it.
				ExUnoResource existingResource = (ExUnoResource) finalCollectionResult.getResourceById(resource.getUniqueId());
				
				if(existingResource == null) // if the resource doesn't already exist, just put it in the results
				{
					ExUnoLogger.debug("Inserting new resource ", resource.getName(), " into the final collection: ", resource.getUniqueId());
					finalCollectionResult.addResource(resource);
				}
				else // Otherwise we have to merge the metrics and events.
				{
					ExUnoLogger.debug("Merging metrics and events from resource ", resource.getUniqueId(), " into existing resource ", existingResource.getUniqueId());
					existingResource.addMetrics(resource);
					existingResource.addEvents(resource);
					
					// A partial result may carry the resource with an empty name. A later
					// non-empty name fills it in, and a name that is already set is never
					// replaced.
					if(existingResource.getName().isEmpty())
					{
						ExUnoLogger.debug("Setting name of existing resource ", existingResource.getUniqueId(), " to '", resource.getName(), "'.");
						existingResource.setName(resource.getName());
					}
				}
			}
		}

			
		// clean up duplicate events
		filterDuplicateEvents(finalCollectionResult);
		
		// then create the relationships for the final collection.
		finalCollectionResult.addRelationships(createRelationships(finalCollectionResult));	
			
		// Now that we're going to have relationships, we can create the roll up metrics on top of them.
		createRollUpMetrics(finalCollectionResult);
		
		return finalCollectionResult;
	}
	
	/**
	 * Gets the collection result definition, adding the relationship and roll up metric definitions to the one from the JdbcCollector.
	 * 
	 * @return the definition for collection.
	 */
	public static ICollectionResultDefinition getCollectionResultDefinition()
	{
		// This configuration is only built to produce definitions, so it has no connection info.
		JdbcConfiguration msSqlServerConfig = new MicrosoftSqlServerConfiguration(null);
		
		CollectionResultDefinition collectionResultDefinition = (CollectionResultDefinition) JdbcCollector.getCollectionResultDefinition(msSqlServerConfig);
		
		List<IRelationshipDefinition> relationshipDefinitions = new ArrayList<>();
		
		relationshipDefinitions.add(new RelationshipDefinition("instance", "database"));
		
		relationshipDefinitions.add(new RelationshipDefinition("instance", "disk"));
		
		relationshipDefinitions.add(new RelationshipDefinition("instance", "query"));
		
		relationshipDefinitions.add(new RelationshipDefinition("instance", "cluster_node"));
		
		relationshipDefinitions.add(new RelationshipDefinition("availability_group", "hadr_replica"));
		
		relationshipDefinitions.add(new RelationshipDefinition("availability_group", "database"));
		
		relationshipDefinitions.add(new RelationshipDefinition("database", "file"));
		
		relationshipDefinitions.add(new RelationshipDefinition("instance", "job"));
		
		relationshipDefinitions.add(new RelationshipDefinition("instance", "wait_type"));
		
		collectionResultDefinition.withRelationshipDefinitions(relationshipDefinitions);
		
		// This must come after the JdbcCollector definition is built, since the roll up
		// definitions are attached to its "instance" resource definition.
		addToDefinitions(collectionResultDefinition);		
		
		return collectionResultDefinition;
	}
	
	/**
	 * Creates the resource relationships. which is literally hardcoded relationships per resource type.
	 * 
	 * @param collectionResult the collection result the relationship is going to be added to
	 * @return the relationship object, or an empty list if it failed to find the sql server instance
	 */
	private static Collection<IRelationship> createRelationships(ICollectionResult collectionResult)
	{
		ExUnoTimer.captureTime("Creating relationships");
				
		ArrayList<IRelationship> relationships = new ArrayList<>();
		
		ArrayList<IResource> instanceTypeResources = collectionResult.getResourcesOfType("instance");
		
		// a list of collected metrics must always have an instance collected to determine relationships
		if(instanceTypeResources == null || instanceTypeResources.isEmpty())
		{
			ExUnoLogger.error("There was no instance resource returned, it is impossible to determine relationships");
			return new ArrayList<>();
		}
		
		// Only the first instance is used as parent, so any further instance resources get no
		// children.
		IResource sqlInstanceResource = collectionResult.getResourcesOfType("instance").get(0);
		
		Map<String, IResource> databaseResources = new HashMap<>();
		Map<String, IResource> availabilityGroupResources = new HashMap<>();
		
		for(IResource availabilityGroup : collectionResult.getResourcesOfType("availability_group"))
		{
			// Groups are keyed by name, so a later group with the same name replaces an earlier
			// one.
			availabilityGroupResources.put(availabilityGroup.getName(),availabilityGroup);
		}
		
		for(IResource database : collectionResult.getResourcesOfType("database"))
		{	
			databaseResources.put(database.getName(), database);
			IRelationship relationship = new ExUnoRelationship(IRelationship.Type.PARENT_CHILD, sqlInstanceResource, IRelationship.Role.PARENT, database, IRelationship.Role.CHILD);
			relationships.add(relationship);

			// A database in an availability group gets two parents, the instance and the group.
			// The group link is made only when a group of that name was collected.
			if(database.hasMetric("availability_group_name") && availabilityGroupResources.containsKey(database.getMetricStringValue("availability_group_name")))
			{
				IResource parentAvailGroup = availabilityGroupResources.get(database.getMetricStringValue("availability_group_name"));
				
				relationship = new ExUnoRelationship(IRelationship.Type.PARENT_CHILD, parentAvailGroup, IRelationship.Role.PARENT, database, IRelationship.Role.CHILD);
				relationships.add(relationship);
			}
				
			// Link Files to parent databases
			for (IResource fileResource : collectionResult.getResourcesOfType("file"))
			{
				// Files are matched to each database by their database_name metric, which costs
				// databases × files comparisons. A file whose database was excluded or not
				// collected gets no parent.
				String dbName = fileResource.getMetricStringValue("database_name");
				
				if(dbName.equals(database.getName()))
				{
					IRelationship dbFileRelationship =  new ExUnoRelationship(IRelationship.Type.PARENT_CHILD, database, IRelationship.Role.PARENT, fileResource, IRelationship.Role.CHILD);
					relationships.add(dbFileRelationship);
				}
			}
		}
		
		for(IResource query : collectionResult.getResourcesOfType("query"))
		{	
			IRelationship relationship = new ExUnoRelationship(IRelationship.Type.PARENT_CHILD, sqlInstanceResource, IRelationship.Role.PARENT, query, IRelationship.Role.CHILD);
			relationships.add(relationship);
		}
		
		// Link Disk to parent SQL servers
		for(IResource disk : collectionResult.getResourcesOfType("disk"))
		{	
			IRelationship relationship = new ExUnoRelationship(IRelationship.Type.PARENT_CHILD, sqlInstanceResource, IRelationship.Role.PARENT, disk, IRelationship.Role.CHILD);
			relationships.add(relationship);
		}
		
		// Link Wait Time to Instance
		for(IResource waitTime : collectionResult.getResourcesOfType("wait_type"))
		{	
			IRelationship relationship = new ExUnoRelationship(IRelationship.Type.PARENT_CHILD, sqlInstanceResource, IRelationship.Role.PARENT, waitTime, IRelationship.Role.CHILD);
			relationships.add(relationship);
		}
		
		// Link Session type to instance
		for(IResource session : collectionResult.getResourcesOfType("session"))
		{	
			IRelationship relationship = new ExUnoRelationship(IRelationship.Type.PARENT_CHILD, sqlInstanceResource, IRelationship.Role.PARENT, session, IRelationship.Role.CHILD);
			relationships.add(relationship);
		}
		
		// add in the cluster node links to the parent instance
		for(IResource cluster : collectionResult.getResourcesOfType("cluster_node"))
		{	
			IRelationship relationship = new ExUnoRelationship(IRelationship.Type.PARENT_CHILD, sqlInstanceResource, IRelationship.Role.PARENT, cluster, IRelationship.Role.CHILD);
			relationships.add(relationship);
		}
		
		// add in the hadr_replica links to the parent availability group
		for(IResource hadrReplica : collectionResult.getResourcesOfType("hadr_replica"))
		{	
			// Replicas are linked only to their availability group, never to the instance. A
			// replica whose group was not collected gets no parent.
			if(availabilityGroupResources.containsKey(hadrReplica.getMetricStringValue("availability_group_name")))
			{
				IResource parentAvailGroup = availabilityGroupResources.get(hadrReplica.getMetricStringValue("availability_group_name"));
				
				IRelationship relationship = new ExUnoRelationship(IRelationship.Type.PARENT_CHILD, parentAvailGroup, IRelationship.Role.PARENT, hadrReplica, IRelationship.Role.CHILD);
				relationships.add(relationship);
			}
		}
		
		// adding links between sql agent jobs and job steps that the job manages
		for(IResource jobResource : collectionResult.getResourcesOfType("job"))
		{
			IRelationship jobRelationship = new ExUnoRelationship(IRelationship.Type.PARENT_CHILD, sqlInstanceResource, IRelationship.Role.PARENT, jobResource, IRelationship.Role.CHILD);
			relationships.add(jobRelationship);
			
			for(IResource jobStepResource : collectionResult.getResourcesOfType("job_step"))
			{
				String jobIDofStep = jobStepResource.getMetricStringValue("job_id");
				
				// Steps are tied to jobs by equal job_id strings, checking every step against
				// every job.
				if(jobIDofStep.equals(jobResource.getMetricStringValue("job_id")))
				{
					IRelationship jobStepRelationship = new ExUnoRelationship(IRelationship.Type.PARENT_CHILD, jobResource, IRelationship.Role.PARENT, jobStepResource, IRelationship.Role.CHILD);
					relationships.add(jobStepRelationship);
				}
			}
		}
		
		// Add relationship between Instance and SQL Server Programs
		for(IResource program : collectionResult.getResourcesOfType("program"))
		{
			IRelationship relationship = new ExUnoRelationship(IRelationship.Type.PARENT_CHILD, sqlInstanceResource, IRelationship.Role.PARENT, program, IRelationship.Role.CHILD);
			relationships.add(relationship);
		}
		
		ExUnoTimer.logSecondsSince("Creating relationships");
		
		return relationships;
	}
		
	/**
	 * Creates SQL Server specific rollup metrics using data collected from various resources.
	 * 
	 * @param collectionResult The Collection Result Object that will be populated with metrics.
	 */
	private static void createRollUpMetrics(ICollectionResult collectionResult)
	{
		ExUnoLogger.debug("Creating roll up metrics");
		ExUnoTimer.captureTime("Roll Ups");
		createRollUpsForSQLServer(collectionResult);
		ExUnoTimer.logSecondsSince("Roll Ups");
		ExUnoLogger.debug("Finished creating roll up metrics");
	}
	
	/**
	 * Handles creating the roll up metrics for the SQL Server
	 * @param collectionResult	The collection result to add metrics to.
	 */
	private static void createRollUpsForSQLServer(ICollectionResult collectionResult)
	{
		ExUnoTimer.captureTime("SQL Server Instance Roll Ups");
		ArrayList<IResource> instanceTypeResources = collectionResult.getResourcesOfType("instance");
		
		if(instanceTypeResources == null || instanceTypeResources.isEmpty())
		{
			ExUnoLogger.error("There was no instance resource returned, it is impossible to create rollups");
			return;
		}
		
		IResource sqlInstanceResource = instanceTypeResources.get(0);
		ExUnoLogger.debug("Creating rolls ups for SQL Server Instance " + sqlInstanceResource.getName());
		
		createMemoryRollupMetrics((ExUnoResource)sqlInstanceResource);	
		// Cluster nodes are found through relationships, so they are only seen once
		// createRelationships has run on this result.
		List<IResource> clusters = ((ExUnoCollectionResult) collectionResult).getChildrenOf(sqlInstanceResource.getUniqueId(),"cluster_node");
		// Instances with no cluster_node children get none of the cluster metrics.
		if (clusters.size() > 0)
		{
			((ExUnoResource)sqlInstanceResource).addMetrics(createClusterRollupMetrics(clusters));
		}
		ExUnoLogger.debug("Finished creating rolls ups for SQL Server Instance " + sqlInstanceResource.getName());
		ExUnoTimer.logSecondsSince("SQL Server Instance Roll Ups");
	}
	
	/* Create Custom Roll Up metrics for memory comparing available physical memory to in use, and
	 * minimum of the total server memory and max server memory
	 * @param sqlInstanceResource	The resource object to which the effective_total_memory and memory_usage metrics are added.
	 */
	private static void createMemoryRollupMetrics(ExUnoResource sqlInstanceResource)
	{
		if (sqlInstanceResource.hasMetric("available_physical_memory") && sqlInstanceResource.hasMetric("physical_memory_in_use"))
		{
			// Effective memory is what SQL Server holds plus what the host has free, capped by
			// max_server_memory when that metric is present. For example, 2048 free + 6144 in use
			// = 8192, and with max_server_memory 4096 the metric is 4096.
			float effectiveTotalMemory = sqlInstanceResource.getMetricNumberValue("available_physical_memory").floatValue() + sqlInstanceResource.getMetricNumberValue("physical_memory_in_use").floatValue();
			float maxServerMemory = effectiveTotalMemory;
			if (sqlInstanceResource.hasMetric("max_server_memory"))
			{
				maxServerMemory = sqlInstanceResource.getMetricNumberValue("max_server_memory").floatValue();
			}
			float maxMemory = Math.min(effectiveTotalMemory,  maxServerMemory);
			sqlInstanceResource.addMetric(new ExUnoMetric("effective_total_memory","Effective Total Memory",maxMemory).withUnits(ExUnoUnit.MEBIBYTES).withCategory(ExUnoCategory.MEMORY));
		}
		// This must run after the block above, because it reads the effective_total_memory metric
		// that block may have just added.
		if (sqlInstanceResource.hasMetric("effective_total_memory") && sqlInstanceResource.hasMetric("total_server_memory") && sqlInstanceResource.hasMetric("max_server_memory"))
		{
			float effectiveTotalMemory = sqlInstanceResource.getMetricNumberValue("effective_total_memory").floatValue();
			float maxServerMemory = sqlInstanceResource.getMetricNumberValue("max_server_memory").floatValue();
			float totalServerMemory = sqlInstanceResource.getMetricNumberValue("total_server_memory").intValue();
			float maxMemory =  Math.min(effectiveTotalMemory,maxServerMemory);
			// Usage is total_server_memory, truncated to a whole number, over the smaller of
			// effective and max memory. For example, 3072 / min(8192, 4096) × 100 = 75. A zero
			// divisor gives Infinity, or NaN for 0/0, rather than an exception.
			float memoryUsage = (totalServerMemory / maxMemory)*100.0f;
			sqlInstanceResource.addMetric(new ExUnoMetric("memory_usage","Memory Usage",memoryUsage).withUnits(ExUnoUnit.PERCENT).withCategory(ExUnoCategory.MEMORY));
		}
	}
	
	/* Create Roll Up metrics for cluster node details.
	 * @param clusterResources A list of cluster node resources to be rolled up
	 */
	private static List<IMetric> createClusterRollupMetrics(List<IResource> clusterResources)
	{
		int healthyNodes=0;
		int unHealthyNodes=0;
		String currentOwner = "NA";
		String clusterStatus = "NA";
		String ownerStatus = "NA";
		
		for (IResource cluster : clusterResources)
		{
			// If several nodes report themselves as owner, the last one in the list wins. If none
			// does, owner and owner status stay "NA".
			if (cluster.hasMetric("is_current_owner") && cluster.getMetricBooleanValue("is_current_owner"))
			{
				currentOwner = cluster.getName();
				ownerStatus = cluster.hasMetric("status_text") ? cluster.getMetricStringValue("status_text") : "NA";
			}
			if(cluster.hasMetric("status_text"))
			{
				String statusText = cluster.getMetricStringValue("status_text");
				// "down" replaces whatever status is held, "paused" any but "down". Any other text
				// only replaces "up" or the initial "NA".
				if (statusText.equals("down"))
					clusterStatus = "down";
				else if (statusText.equals("paused") && !clusterStatus.equals("down"))
					clusterStatus = "paused";
				else if (clusterStatus.equals("up") || clusterStatus.equals("NA"))
					clusterStatus = statusText;
			}
			if (cluster.hasMetric("status_value") && healthyNodes >= 0)
			{
				int statusValue = cluster.getMetricNumberValue("status_value").intValue();
				// Multiples of 3, including 0 and negatives, count as healthy, while 1, 2 and -1
				// count as unhealthy. Any other value sets both counts to -1 for good, and a
				// negative count leaves its metric out below.
				if(statusValue%3==0)
					healthyNodes++;
				else if (statusValue==1 ||statusValue==2 || statusValue == -1)
					unHealthyNodes++;
				else //stop counting if we have an unsupported state
				{
					healthyNodes = -1;
					unHealthyNodes = -1;
				}
			}
		} 
		List<IMetric> clusterRollups = new ArrayList<>();
		clusterRollups.add(new ExUnoMetric("current_owner","Current Cluster Owner",currentOwner).asProperty().withCategory(ExUnoCategory.DETAILS));
		clusterRollups.add(new ExUnoMetric("cluster_status","Cluster Status",clusterStatus).withCustomCategory("Cluster State"));
		clusterRollups.add(new ExUnoMetric("owner_status","Cluster Owner Status",ownerStatus).withCustomCategory("Cluster State"));
		if(healthyNodes>=0)
			clusterRollups.add(new ExUnoMetric("number_of_healthy_nodes","Number of Healthy Cluster Nodes",healthyNodes).withCustomCategory("Cluster State"));
		else
			ExUnoLogger.debug("Adding health node count due to SQl Version being 2008 or earlier");
		if(unHealthyNodes>=0)
			clusterRollups.add(new ExUnoMetric("number_of_unhealthy_nodes","Number of Unhealthy Cluster Nodes",unHealthyNodes).withCustomCategory("Cluster State"));
		else
			ExUnoLogger.debug("Adding health node count due to SQl Version being 2008 or earlier");
		return clusterRollups;
	}
	
	/**
	 * Adds the custom metrics to the collection result definition.
	 * 
	 * @param collectionResultDefinition The collection result definition to be modified.
	 */
	private static void addToDefinitions(ICollectionResultDefinition collectionResultDefinition)
	{
		addSQLServerRollUpDefinitions(collectionResultDefinition);
	}
	
	/**
	 * Handles adding the roll up metric definitions to the SQL Server portion of the definition.
	 * 
	 * @param collectionResultDefinition The collection result definition object to be modified.
	 */
	private static void addSQLServerRollUpDefinitions(ICollectionResultDefinition collectionResultDefinition)
	{
		try
		{
			ResourceDefinition sqlInstanceDefinition = (ResourceDefinition) collectionResultDefinition.getResourceDefinition("instance");
			
			// These names must match the metrics built in createMemoryRollupMetrics and
			// createClusterRollupMetrics. On failure the error is only logged, and the definition
			// is returned without them.
			sqlInstanceDefinition.withMetricDefinitions(new MetricDefinition("current_owner", "Current Cluster Owner").asString().asProperty().withCategory(ExUnoCategory.DETAILS).withDescription("The name of the node in the cluster that is the current owner."),
													 	new MetricDefinition("owner_status", "Cluster Owner Status").asString().withCustomCategory("Cluster State").withDescription("The status of the owner cluster node."),
													 	new MetricDefinition("cluster_status", "Cluster Status").asString().withCustomCategory("Cluster State").withDescription("The worst status across all nodes in the cluster."),
													 	new MetricDefinition("number_of_healthy_nodes", "Number of Healthy Cluster Nodes").asInteger().withCustomCategory("Cluster State").withDescription("The number of nodes in a cluster in the up state."),
													 	new MetricDefinition("number_of_unhealthy_nodes", "Number of Unhealthy Cluster Nodes").asInteger().withCustomCategory("Cluster State").withDescription("The number of nodes in a cluster in a down, paused, or unknown state."),
													 	new MetricDefinition("effective_total_memory", "Effective Total Memory").asFloat().withCategory(ExUnoCategory.MEMORY).withUnits(ExUnoUnit.MEBIBYTES).withDescription("The total amount of memory available between SQL Server and unused memory on the host."),
													 	new MetricDefinition("memory_usage", "Memory Usage").asFloat().withCategory(ExUnoCategory.MEMORY).withUnits(ExUnoUnit.PERCENT).withDescription("The percentage of memory that is being utilized by SQL Server.")
													);
		}
		catch(DefinitionNotFoundException e)
		{
			ExUnoLogger.error("Unable to find definition for instance");
			ExUnoLogger.debug("Unable to find definition for instance", e);
		}
		catch(DuplicateEntryException e)
		{
			ExUnoLogger.error("Unable to add roll up metrics for instancedue to duplicate metric " + e.getMessage());
			ExUnoLogger.debug("Unable to add roll up metrics for instancedue to duplicate metric " + e.getMessage(), e);
		}
	}
	
	/**
	 * Removes duplicate events (same type, message and recommendation) from each resource.
	 * @param collectionResult the collection result whose resources are checked
	 */
	private static void filterDuplicateEvents(ICollectionResult collectionResult)
	{
		ExUnoTimer.captureTime("Event Duplication Check");
        for(IResource resource : collectionResult.getResources())
        {
        	if (!resource.getEvents().isEmpty())
        	{
        		ExUnoLogger.debug("Searching for duplicate events on resource " + resource.getName());
            	// The set is built fresh for each resource, so equal events on different resources
            	// are all kept.
            	Set<String> eventKeys = new HashSet<>();
            	Iterator<IResourceEvent> iter = resource.getEvents().iterator();
        		while(iter.hasNext())
        		{
        			IResourceEvent event = iter.next();
        			// The key joins type, message and recommendation, and a null part becomes
        			// "null" through string concatenation. The first event with a given key is
        			// kept and later ones are removed.
        			String eventKey = event.getType()+"|"+event.getMessage()+"|"+event.getRecommendation();
        			if(eventKeys.contains(eventKey))
        			{
        				ExUnoLogger.debug("Found duplicate event with key <"+eventKey+">, removing");
        				iter.remove();
        			}
        			else
        			{
        				eventKeys.add(eventKey);
        			}
        		}
        	}
        }
        ExUnoTimer.logSecondsSince("Event Duplication Check");
	}
}
