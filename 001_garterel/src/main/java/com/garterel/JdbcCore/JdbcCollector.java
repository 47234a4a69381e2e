package com.garterel.JdbcCore;

import com.garterel.JdbcCore.Configuration.Queries.EventQuery;
import com.garterel.JdbcCore.Configuration.Queries.MetricQuery;
import com.garterel.JdbcCore.Configuration.Query;
import com.garterel.JdbcCore.Configuration.ResourceKind;
import com.garterel.JdbcCore.Configuration.SqlConfiguration;
import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.definition.ICollectionResultDefinition;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ICollectionResult;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static entry points that load the YAML query definition, merge an optional auxiliary file into
 * it and then run collection.
 */
public class JdbcCollector {

	public static ICollectionResult collect(JdbcConfiguration configuration,
													ConnectionInfo connectionInfo,
													Map<String,String> collectionFlags) throws ExUnoException {
		// No queries are excluded and no auxiliary file is used. FileInputStream throws on the
		// null path, and getSqlConfiguration catches that.
		return collect(configuration, connectionInfo, collectionFlags, new HashSet<String>(), null);
	}

	public static ICollectionResult collect(JdbcConfiguration configuration,
													ConnectionInfo connectionInfo,
													Map<String,String> collectionFlags,
													Set<String> excludedQueries,
													String auxiliaryFileLocation) throws ExUnoException {
		SqlConfiguration combinedCollectionDefinition = getSqlConfiguration(configuration, auxiliaryFileLocation);
		JdbcConnectionManager connectionManager = configuration.getConnectionManager(connectionInfo);
		return combinedCollectionDefinition.collect(connectionManager, collectionFlags, excludedQueries, configuration.useExUnoDefinitions());
	}

	/**
	 * Only valid when useExUnoDefinitions() is false; otherwise this throws.
	 */
	public static ICollectionResultDefinition getCollectionResultDefinition(JdbcConfiguration configuration) {

    	if(configuration.useExUnoDefinitions()) {
			throw new RuntimeException("ISelfDescribingDataCollectors should obtain ICollectionResultDefinition directly from the describeCollectionResult() method.");
		}

		// Null location, so only the bundled definition is described and auxiliary queries never
		// appear here.
		SqlConfiguration combinedCollectionDefinition = getSqlConfiguration(configuration, null);
		return combinedCollectionDefinition.getCollectionResultDefinition();
	}

	private static SqlConfiguration getSqlConfiguration(JdbcConfiguration configuration, String auxiliaryFileLocation) {
		// Get the input stream of the queries file. A path without a leading "/" resolves relative
		// to the package of the implementing configuration class.
		InputStream input = configuration.getClass().getResourceAsStream(configuration.getQueriesFilePath());

		// Parse content into a SqlConfiguration
		Constructor constructor = new Constructor(SqlConfiguration.class, new LoaderOptions());
		Yaml yaml = new Yaml(constructor);

		SqlConfiguration collectionDefinition;
		try (input) {
			collectionDefinition = yaml.load(input);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}

		// optional auxiliary definition loaded from the file system
		SqlConfiguration auxCollectionDefinition = null;
		// Any failure here (null or missing path, bad YAML) is logged and swallowed, and the
		// bundled definition is then used unchanged.
		try (InputStream auxInput = new FileInputStream(auxiliaryFileLocation)) {
			Constructor auxConstructor = new Constructor(SqlConfiguration.class, new LoaderOptions());
			Yaml auxYaml = new Yaml(auxConstructor);
			auxCollectionDefinition = auxYaml.load(auxInput);
		} catch (Exception ex) {
			ExUnoLogger.debug("Not using auxiliary file as it does not exist or has formatting issues");
			ExUnoLogger.trace(ex.getMessage());
		}

		// combine the collection definitions
		SqlConfiguration combinedCollectionDefinition = combineCollectionDefinitions(collectionDefinition, auxCollectionDefinition);
		// The time handler is set after the merge, so auxiliary queries get it too.
		combinedCollectionDefinition.setTimeHandler(configuration.getTimeHandler());
		return combinedCollectionDefinition;
	}

	/**
	 * For each resource kind in the aux collection definition we will try to
	 * find the appropriate resource in the orig collection definition and
	 * merge the queries of the two.
	 *
	 * For a matching resource kind, auxiliary queries with new names are added
	 * and like named queries of that resource kind are replaced with the
	 * auxiliary one; queries whose name exists in another resource kind are
	 * ignored. Resource kinds without a match are added if any of their
	 * queries remain after dropping the names that already exist.
	 */
	private static SqlConfiguration combineCollectionDefinitions(SqlConfiguration originalCollectionDefinition, SqlConfiguration auxCollectionDefinition) {
		// This is an alias, not a copy. The bundled definition is modified in place and returned.
		SqlConfiguration combinedCollectionDefinition = originalCollectionDefinition;

		// if there is no auxiliary definition, no need to continue
		if(auxCollectionDefinition == null) {
			return combinedCollectionDefinition;
		}
		ExUnoLogger.info("Merging auxiliary yaml");

		List<ResourceKind> resourceKinds = originalCollectionDefinition.getResourceKinds();
		List<ResourceKind> auxResourceKinds = auxCollectionDefinition.getResourceKinds();

		// These maps span all resource kinds, so a name counts as existing wherever it occurs. If
		// a name repeats, the query seen last is kept.
		Map<String, Query> uniqueMetricQueryNames = new HashMap<String, Query>();
		Map<String, Query> uniqueEventQueryNames = new HashMap<String, Query>();

		Map<String, ResourceKind> resourceKindMap = new HashMap<String, ResourceKind>();
		// The per-kind name lists decide whether a known name is replaced (same kind) or ignored
		// (other kind).
		Map<String, List<String>> metricQueryNamesByResourceKind = new HashMap<String, List<String>>();
		Map<String, List<String>> eventQueryNamesByResourceKind = new HashMap<String, List<String>>();

		// add resources kind and query info to lookup maps
		if(resourceKinds != null) {
			for (ResourceKind resourceKind : resourceKinds) {
				resourceKindMap.put(resourceKind.getResourceKind(), resourceKind);

				List<String> metricQueryNames = new ArrayList<String>();
				for (MetricQuery metricQuery : resourceKind.getMetricQueries()) {
					uniqueMetricQueryNames.put(metricQuery.getName(), metricQuery);
					metricQueryNames.add(metricQuery.getName());
				}
				List<String> eventQueryNames = new ArrayList<String>();
				for (EventQuery eventQuery : resourceKind.getEventQueries()) {
					uniqueEventQueryNames.put(eventQuery.getName(), eventQuery);
					eventQueryNames.add(eventQuery.getName());
				}
				metricQueryNamesByResourceKind.put(resourceKind.getResourceKind(), metricQueryNames);
				eventQueryNamesByResourceKind.put(resourceKind.getResourceKind(), eventQueryNames);
			}
		}
		// if there are no aux resources to add, no need to continue
		if(auxResourceKinds == null) {
			return combinedCollectionDefinition;
		}

		// for each aux resource kind (if we choose to add it)
		for(ResourceKind auxResourceKind : auxResourceKinds) {
			// Both lists are widened to List<Query> so that one helper handles metric and event
			// queries alike.
			List<Query> auxMetricQueries = new ArrayList<Query>();
			auxMetricQueries.addAll(auxResourceKind.getMetricQueries());
			List<Query> auxEventQueries = new ArrayList<Query>();
			auxEventQueries.addAll(auxResourceKind.getEventQueries());

			// merge into existing resourceKind
			ResourceKind origResourceKind = resourceKindMap.get(auxResourceKind.getResourceKind());
			if(origResourceKind != null) {
				// go through aux metrics and add/overwrite (when applicable).
				addQuery(origResourceKind, auxMetricQueries, uniqueMetricQueryNames, metricQueryNamesByResourceKind, auxResourceKind, false);
				addQuery(origResourceKind, auxEventQueries, uniqueEventQueryNames, eventQueryNamesByResourceKind, auxResourceKind, true);
			} else {
				// add new resourceKind
				removeRedundantQueries(auxResourceKind.getMetricQueries(), uniqueMetricQueryNames, auxResourceKind);
				removeRedundantQueries(auxResourceKind.getEventQueries(), uniqueEventQueryNames, auxResourceKind);
				// only add the resourceKind if there is at least one query remaining
				if(auxResourceKind.getMetricQueries().size() + auxResourceKind.getEventQueries().size() != 0) {
					ExUnoLogger.debug("Adding auxiliary resourceKind <" + auxResourceKind.getResourceKindLabel() + ">");
					combinedCollectionDefinition.addResourceKind(auxResourceKind);
				} else {
					ExUnoLogger.debug("Not adding auxiliary resourceKind <" + auxResourceKind.getResourceKindLabel() + "> because all of its queries were removed");
				}
			}
		}
		return combinedCollectionDefinition;
	}

	/**
	 * isEvent selects the cast. Every query must be an EventQuery when it is true and a
	 * MetricQuery otherwise, or a ClassCastException follows.
	 */
	private static void addQuery(ResourceKind origResourceKind, List<Query> auxQueries,
			Map<String, Query> uniqueQueryNames, Map<String, List<String>> queryNamesByResourceKind,
			ResourceKind auxResourceKind, Boolean isEvent) {
		
		// For each query: an unknown name is appended, a name already in this kind is replaced,
		// and a name that exists only in another kind is skipped.
		for(Query auxQuery : auxQueries) {
			// ensure name doesn't already exist
			Query origQuery = uniqueQueryNames.get(auxQuery.getName());
			if(origQuery == null) {
				ExUnoLogger.debug("Adding auxiliary query <" + auxQuery.getName() + "> to resourceKind <" + origResourceKind.getResourceKindLabel() + ">");
				if(isEvent) {
					origResourceKind.addEventQuery((EventQuery) auxQuery);
				} else {
					origResourceKind.addMetricQuery((MetricQuery) auxQuery);
				}
			} else {
				// if orig resourceKind currently has the same query, replace it with the auxiliary one. Otherwise ignore it.
				List<String> resourceQueryNames = queryNamesByResourceKind.get(origResourceKind.getResourceKind());
				// This list is never null, because every key in resourceKindMap got a list in the
				// same loop.
				if(resourceQueryNames.contains(auxQuery.getName())) {
					// The name may also stand in another kind, so the query replaced is this kind's own.
					for(Query kindQuery : isEvent ? origResourceKind.getEventQueries() : origResourceKind.getMetricQueries()) {
						if(kindQuery.getName().equals(auxQuery.getName())) {
							origQuery = kindQuery;
							break;
						}
					}
					ExUnoLogger.debug("Replacing query <" + origQuery.getName() + "> from resourceKind <" + origResourceKind.getResourceKindLabel() + "> with auxiliary query <" + auxQuery.getName() + ">");
					if(isEvent) {
						origResourceKind.replaceEventQuery((EventQuery) origQuery, (EventQuery) auxQuery);
					} else {
						origResourceKind.replaceMetricQuery((MetricQuery) origQuery, (MetricQuery) auxQuery);
					}
				} else {
					ExUnoLogger.debug("Ignoring auxiliary query <" + auxQuery.getName() + "> from resourceKind <" + auxResourceKind.getResourceKindLabel() + "> because its name exists elsewhere");
				}
			}
		}
	}

	/**
	 * Drops auxiliary queries whose name exists anywhere in the bundled definition.
	 */
	private static void removeRedundantQueries(List<? extends Query> auxQueries, Map<String, Query> uniqueQueryNames, ResourceKind auxResourceKind) {
		//remove queries that exist elsewhere
		for(Iterator<? extends Query> i = auxQueries.iterator(); i.hasNext();) {
		    Query auxMetricQuery = i.next();
		    if(uniqueQueryNames.keySet().contains(auxMetricQuery.getName())) {
		    	ExUnoLogger.debug("Ignoring auxiliary query <" + auxMetricQuery.getName() + "> from resourceKind <" + auxResourceKind.getResourceKindLabel() + "> because its name exists elsewhere");
		    	i.remove();
		    }
		}
	}
}
