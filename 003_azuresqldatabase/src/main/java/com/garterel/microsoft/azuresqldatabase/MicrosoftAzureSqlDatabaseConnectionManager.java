package com.garterel.microsoft.azuresqldatabase;

import com.garterel.JdbcCore.JdbcConnectionManager;
import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.request.ConnectionInfo;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapListHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Runs queries against one database of an Azure SQL server: the database named by
 * single_database, or master when it is not set.
 */
class MicrosoftAzureSqlDatabaseConnectionManager extends JdbcConnectionManager {

    private final ConnectionInfo connectionInfo;

    public MicrosoftAzureSqlDatabaseConnectionManager(ConnectionInfo connectionInfo) {
        super(connectionInfo);
        this.connectionInfo = connectionInfo;
    }

    /**
     * Called by the base constructor, before this class's fields are set, so it works only from
     * its argument.
     */
    @Override
    protected QueryRunner getQueryRunner(ConnectionInfo connectionInfo) {
        SQLServerDataSource dataSource = new SQLServerDataSource();
        dataSource.setServerName(connectionInfo.get("host"));
        dataSource.setPortNumber(connectionInfo.getInteger("port", 1433));
        dataSource.setDatabaseName(connectionInfo.get("single_database", "master"));
        dataSource.setUser(connectionInfo.get("username"));
        dataSource.setPassword(connectionInfo.get("password"));
        dataSource.setEncrypt(true);
        if (connectionInfo.getBoolean("use_active_directory", false)) {
            dataSource.setAuthentication("ActiveDirectoryPassword");
        }
        return new QueryRunner(dataSource);
    }

    @Override
    public TimeZone getDatabaseTimeZone() {
        // Not implemented
        return null;
    }

    @Override
    public String getVersion() throws ExUnoException {
        return getResult("SELECT @@version AS version", "version").toString();
    }

    /**
     * The names given in database_list, or else the server's user databases; data warehouses are
     * left out.
     */
    List<String> getDatabasesList() {
        List<String> results = new ArrayList<>();
        String databaseList = connectionInfo.get("database_list");
        if (databaseList != null && !databaseList.trim().isEmpty()) {
            for (String database : databaseList.split(",")) {
                if (!database.trim().isEmpty()) {
                    results.add(database.trim());
                }
            }
            return results;
        }
        // A failed query gives a single error row without a name, so no database is listed.
        for (Map<String, Object> result : runQuery("SELECT d.name AS database_name FROM sys.databases d"
                + " JOIN sys.database_service_objectives dso ON dso.database_id = d.database_id"
                + " WHERE d.name <> 'master' AND dso.edition <> 'DataWarehouse'")) {
            if (result.get("database_name") != null) {
                results.add(result.get("database_name").toString());
            }
        }
        return results;
    }

    boolean hasViewDatabaseStatePermission() throws ExUnoException {
        return "1".equals(String.valueOf(getResult("SELECT HAS_PERMS_BY_NAME(?, 'DATABASE', 'VIEW DATABASE STATE') AS result", "result", getDatabase())));
    }

    /**
     * Whether the database's service tier is Premium or Business Critical, the tiers whose
     * premium-only views answer.
     */
    boolean isPremiumServiceTier() throws ExUnoException {
        Object edition = getResult("SELECT DATABASEPROPERTYEX(?, 'Edition') AS edition", "edition", getDatabase());
        return "Premium".equals(edition) || "BusinessCritical".equals(edition);
    }

    //========================================================================//
    // Private Methods
    //========================================================================//
    private String getDatabase() {
        return connectionInfo.get("single_database", "master");
    }

    /**
     * The value of the key in the first row; failures and empty results throw.
     */
    private Object getResult(String query, String key, Object... parameters) throws ExUnoException {
        List<Map<String, Object>> result;
        try {
            result = queryRunner.query(query, new MapListHandler(), parameters);
        } catch (SQLException e) {
            throw new ExUnoException(e);
        }
        if (result.size() == 0 || result.get(0).get(key) == null) {
            throw new ExUnoException("Result does not have the specified key [ " + key + " ] for query: [ " + query + " ]");
        }
        return result.get(0).get(key);
    }
}
