// Stands in for the jTDS driver: no SQL Server runs here, so connections are answered from the
// YAML data file that the sqlserver.data system property names (see StandInServer).
package net.sourceforge.jtds.jdbc;

import com.microsoft.sqlserver.jdbc.StandInServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in jTDS driver for {@code jdbc:jtds:sqlserver://HOST[:PORT][/DATABASE][;name=value]...}
 * URLs. It registers itself with {@link DriverManager} when the class is loaded; the connection's
 * database is the URL's {@code /DATABASE} or {@code databaseName} property (null when neither is
 * given), and the user and password come from the {@code user} and {@code password} properties.
 */
public class Driver implements java.sql.Driver {

    private static final String PREFIX = "jdbc:jtds:sqlserver:";

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Properties properties = info == null ? new Properties() : info;
        return StandInServer.connect(url, database(url), properties.getProperty("user"),
                properties.getProperty("password"));
    }

    /**
     * Returns the database that the URL names, or null.
     */
    static String database(String url) {
        String[] parts = url.substring(PREFIX.length()).split(";");
        String database = null;
        int slash = parts[0].startsWith("//") ? parts[0].indexOf('/', 2) : -1;
        if (slash >= 0) {
            database = parts[0].substring(slash + 1);
        }
        for (int i = 1; i < parts.length; i++) {
            String[] property = parts[i].split("=", 2);
            if (property.length == 2 && property[0].trim().equalsIgnoreCase("databaseName")) {
                database = property[1].trim();
            }
        }
        return database == null || database.isEmpty() ? null : database;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 3;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The jTDS stand-in has no parent logger");
    }
}
