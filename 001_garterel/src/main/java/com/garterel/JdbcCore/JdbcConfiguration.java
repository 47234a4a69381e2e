/*
 * Contract a connector implements so the shared JDBC core can run it. getConnectionManager
 * supplies the manager that runs every SQL statement, getTestQueries feeds JdbcConnectionTester,
 * and getQueriesFilePath names a classpath resource that JdbcCollector resolves against the
 * implementing class. The time handler is attached to the combined query configuration. When
 * useExUnoDefinitions is true, JdbcCollector.getCollectionResultDefinition throws instead of
 * building a definition.
 */
package com.garterel.JdbcCore;

import com.garterel.exuno.request.ConnectionInfo;

import java.util.List;

public interface JdbcConfiguration {

    public JdbcConnectionManager getConnectionManager(ConnectionInfo connectionInfo);

    public List<QueryInfo> getTestQueries();

    public String getQueriesFilePath();

    public ITimeHandler getTimeHandler();

    public boolean useExUnoDefinitions();

    enum ParameterTypeEnum {
        HOST,INT,STRING,DATABASE,ENUM;
    }

    enum RequirementEnum{
        REQUIRED,OPTIONAL;
    }

    public class QueryInfo {
        public String query;
        public String description;
        public RequirementEnum requirement;
        /**
         * Stays false when the three-argument constructor is used, so those queries pass even on
         * an empty result set.
         */
        public boolean mustReturnResult = false;

        public QueryInfo(String query, String description, boolean mustReturnResult, RequirementEnum requirement) {
            this.query = query;
            this.description = description;
            this.mustReturnResult = mustReturnResult;
            this.requirement = requirement;
        }
        public QueryInfo(String query, String description, RequirementEnum requirement) {
            this.query = query;
            this.description = description;
            this.requirement = requirement;
        }

        @Override
        public String toString() {
            // JdbcConnectionTester passes this string to runQuery as the SQL and also puts it into
            // result messages.
            return this.query;
        }

        /**
         * Doubles as the test id for both the result definition and each result, so both must come
         * from the same description. For example, "Check Version" becomes "check_version". Only
         * spaces are replaced, and a null description throws.
         */
        public String getTestType(){
            return this.description.toLowerCase().replace(" ", "_");
        }

        public String getTestLabel(){
            return this.description;
        }
    }
}
