// Stands in for a SQL Server instance behind the jTDS driver and mssql-jdbc's data source: no SQL
// Server runs here, so every statement is answered from the YAML data file that the
// sqlserver.data system property names.
package com.microsoft.sqlserver.jdbc;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SQL Server stand-in behind {@code net.sourceforge.jtds.jdbc.Driver} and
 * {@link SQLServerDataSource}. The data file (system property {@value #DATA_PROPERTY}) is a YAML
 * map:
 * <pre>
 * login: {user: monitor, password: secret}   # optional: other credentials fail to log in
 * entries:
 *   - match: "SELECT @@version AS version"   # text that the statement contains
 *     rows: [{version: "Microsoft SQL Server 2019"}]
 *   - match: "FROM sys.tables"
 *     database: sales                         # optional: only for connections to this database
 *     error: "Invalid object name"            # the message of the SQLException thrown
 * </pre>
 * Matching ignores case and collapses whitespace; the first matching entry answers, and a
 * statement that matches none fails. A prepared statement's parameters are written into its text
 * first (strings quoted, bytes as {@code 0x} hex). Connections, statements and result sets are
 * {@link Proxy} instances that answer only the JDBC members the collectors and their pools
 * (dbutils, dbcp2, HikariCP) call; any other member throws {@link SQLFeatureNotSupportedException}.
 */
public final class StandInServer {

    /** The system property naming the YAML data file. */
    public static final String DATA_PROPERTY = "sqlserver.data";

    private static final Object UNANSWERED = new Object();
    private static final Set<String> HARMLESS = Set.of("getWarnings", "clearWarnings",
            "setQueryTimeout", "setFetchSize", "setFetchDirection", "setMaxRows", "setEscapeProcessing");
    private static final Set<String> PARAMETER_SETTERS = Set.of("setString", "setNString", "setInt",
            "setLong", "setShort", "setByte", "setDouble", "setFloat", "setBigDecimal", "setBoolean",
            "setBytes", "setObject", "setTimestamp", "setDate", "setTime", "setNull");
    private static final Map<Class<?>, Integer> TYPES = Map.of(Integer.class, Types.INTEGER,
            Long.class, Types.BIGINT, Double.class, Types.DOUBLE, BigDecimal.class, Types.DECIMAL,
            Boolean.class, Types.BIT, String.class, Types.VARCHAR, Timestamp.class, Types.TIMESTAMP,
            byte[].class, Types.VARBINARY);
    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    private static final Map<String, Loaded> CACHE = new ConcurrentHashMap<>();

    private record Loaded(long modified, long length, Map<?, ?> data) {
    }

    /** Answers one call on a proxy, or returns {@link #UNANSWERED}. */
    private interface Answer {
        Object answer(String name, Object[] args) throws SQLException;
    }

    private StandInServer() {
    }

    /**
     * Opens a stand-in connection to the given database (null for none), after checking the
     * credentials against the data file's {@code login}, when it has one.
     */
    public static Connection connect(String url, String database, String user, String password)
            throws SQLException {
        if (data().get("login") instanceof Map<?, ?> login
                && !(text(login.get("user")).equals(user) && text(login.get("password")).equals(password))) {
            throw new SQLException("Login failed for user '" + user + "'.", "28000", 18456);
        }
        return new Conn(url, database, user).proxy;
    }

    /** Reads the data file; again when the property names another file or the file has changed. */
    private static Map<?, ?> data() throws SQLException {
        String path = System.getProperty(DATA_PROPERTY);
        if (path == null || path.isBlank()) {
            throw new SQLException("No SQL Server stand-in data: set -D" + DATA_PROPERTY + "=FILE");
        }
        File file = new File(path);
        Loaded cached = CACHE.get(path);
        if (cached != null && cached.modified() == file.lastModified() && cached.length() == file.length()) {
            return cached.data();
        }
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            if (!(new Yaml().load(in) instanceof Map<?, ?> data && data.get("entries") instanceof List)) {
                throw new SQLException("Stand-in data " + path + " is not a map with a list of 'entries'");
            }
            CACHE.put(path, new Loaded(file.lastModified(), file.length(), data));
            return data;
        } catch (IOException | YAMLException e) {
            throw new SQLException("Cannot read stand-in data " + path + ": " + e.getMessage(), e);
        }
    }

    /** Answers a statement with the first entry that matches it, or fails. */
    private static Result lookUp(String sql, String database) throws SQLException {
        String statement = normalize(sql);
        for (Object item : (List<?>) data().get("entries")) {
            if (!(item instanceof Map<?, ?> entry) || entry.get("match") == null) {
                throw new SQLException("Stand-in data entry without 'match': " + item);
            }
            Object entryDatabase = entry.get("database");
            if (statement.contains(normalize(entry.get("match").toString()))
                    && (entryDatabase == null || entryDatabase.toString().equalsIgnoreCase(database))) {
                if (entry.containsKey("error")) {
                    throw new SQLException(text(entry.get("error")));
                }
                return new Result(entry.get("rows"));
            }
        }
        throw new SQLException("No stand-in answer for statement: " + sql);
    }

    private static String normalize(String sql) {
        return sql.replaceAll("\\s+", " ").trim().toLowerCase(Locale.ROOT);
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    /** Writes a parameter value as it would stand in the statement's text. */
    private static String literal(Object value) {
        if (value == null) {
            return "NULL";
        } else if (value instanceof Number) {
            return value instanceof BigDecimal decimal ? decimal.toPlainString() : value.toString();
        } else if (value instanceof byte[] bytes) {
            return "0x" + HEX.formatHex(bytes);
        } else if (value instanceof Boolean bool) {
            return bool ? "1" : "0";
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    /**
     * Makes a proxy of a JDBC interface that answers the common members, the closing ones when
     * {@code state} is a {@link Part}, and asks {@code answer} for the others.
     */
    private static <T> T proxy(Class<T> type, Object state, Answer answer) {
        return type.cast(Proxy.newProxyInstance(StandInServer.class.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    Object[] a = args == null ? new Object[0] : args;
                    String name = method.getName();
                    switch (name) {
                        case "equals": return proxy == a[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        case "toString": return state.toString();
                        case "isWrapperFor": return ((Class<?>) a[0]).isInstance(proxy);
                        case "unwrap":
                            if (((Class<?>) a[0]).isInstance(proxy)) {
                                return proxy;
                            }
                            throw new SQLException("Not a wrapper for " + a[0]);
                        default:
                    }
                    if (state instanceof Part part) {
                        switch (name) {
                            case "isClosed": return part.closed;
                            case "isValid": return !part.closed;
                            case "close", "abort":
                                part.closed = true;
                                return part.release();
                            default:
                                if (part.closed) {
                                    throw new SQLException("The " + type.getSimpleName() + " is closed.");
                                }
                        }
                    }
                    Object result = answer.answer(name, a);
                    if (result != UNANSWERED || HARMLESS.contains(name)) {
                        return result == UNANSWERED ? null : result;
                    }
                    throw new SQLFeatureNotSupportedException(type.getSimpleName() + "." + name
                            + " is not answered by the SQL Server stand-in");
                }));
    }

    /** The state of a JDBC object that can be closed. */
    private static class Part {
        boolean closed;

        /** Frees what the object holds when it is closed; returns null. */
        Object release() throws SQLException {
            return null;
        }
    }

    /** A connection's state. */
    private static final class Conn extends Part {
        final String url;
        final String user;
        final Connection proxy;
        String database;
        String schema = "dbo";
        boolean autoCommit = true;
        boolean readOnly;
        int isolation = Connection.TRANSACTION_READ_COMMITTED;
        int networkTimeout;

        Conn(String url, String database, String user) {
            this.url = url;
            this.database = database;
            this.user = user;
            this.proxy = proxy(Connection.class, this, this::answer);
        }

        Object answer(String name, Object[] a) throws SQLException {
            return switch (name) {
                case "commit", "rollback" -> a.length == 0 ? null : UNANSWERED;
                case "createStatement" -> a.length == 0 ? new Stmt(this, null).proxy : UNANSWERED;
                case "prepareStatement" -> a.length == 1 ? new Stmt(this, (String) a[0]).proxy : UNANSWERED;
                case "getAutoCommit" -> autoCommit;
                case "setAutoCommit" -> { autoCommit = (Boolean) a[0]; yield null; }
                case "isReadOnly" -> readOnly;
                case "setReadOnly" -> { readOnly = (Boolean) a[0]; yield null; }
                case "getTransactionIsolation" -> isolation;
                case "setTransactionIsolation" -> { isolation = (Integer) a[0]; yield null; }
                case "getNetworkTimeout" -> networkTimeout;
                case "setNetworkTimeout" -> { networkTimeout = (Integer) a[1]; yield null; }
                case "getCatalog" -> database;
                case "setCatalog" -> { database = (String) a[0]; yield null; }
                case "getSchema" -> schema;
                case "setSchema" -> { schema = (String) a[0]; yield null; }
                case "getMetaData" -> proxy(DatabaseMetaData.class, "stand-in metadata of " + url, this::metaData);
                default -> UNANSWERED;
            };
        }

        Object metaData(String name, Object[] a) {
            return switch (name) {
                case "getDatabaseProductName" -> "Microsoft SQL Server";
                case "getDatabaseProductVersion" -> "15.00.2000";
                case "getDatabaseMajorVersion" -> 15;
                case "getDriverName" -> "SQL Server stand-in";
                case "getDriverVersion" -> "1.0";
                case "getDriverMajorVersion" -> 1;
                case "getDatabaseMinorVersion", "getDriverMinorVersion", "getJDBCMinorVersion" -> 0;
                case "getJDBCMajorVersion" -> 4;
                case "getURL" -> url;
                case "getUserName" -> user;
                case "getConnection" -> proxy;
                default -> UNANSWERED;
            };
        }

        @Override
        public String toString() {
            return "stand-in connection to " + url;
        }
    }

    /** A statement's state; {@code sql} is null for a plain statement. */
    private static final class Stmt extends Part {
        final Conn conn;
        final String sql;
        final Statement proxy;
        final Map<Integer, Object> parameters = new HashMap<>();
        ResultSet current;

        Stmt(Conn conn, String sql) {
            this.conn = conn;
            this.sql = sql;
            this.proxy = sql == null ? proxy(Statement.class, this, this::answer)
                    : proxy(PreparedStatement.class, this, this::answer);
        }

        Object answer(String name, Object[] a) throws SQLException {
            if (sql != null && PARAMETER_SETTERS.contains(name)) {
                parameters.put((Integer) a[0], name.equals("setNull") ? null : a[1]);
                return null;
            } else if ((name.equals("execute") || name.equals("executeQuery")) && a.length == (sql == null ? 1 : 0)) {
                release();
                current = lookUp(sql == null ? (String) a[0] : fill(true), conn.database).open(proxy);
                return name.equals("execute") ? true : current;
            }
            return switch (name) {
                case "getResultSet" -> current;
                case "getUpdateCount" -> -1;
                case "getMoreResults" -> release() != null;
                case "clearParameters" -> { parameters.clear(); yield null; }
                case "getConnection" -> conn.proxy;
                default -> UNANSWERED;
            };
        }

        @Override
        Object release() throws SQLException {
            if (current != null) {
                current.close();
                current = null;
            }
            return null;
        }

        /** The SQL with its parameters written in; an unset one fails when {@code strict}. */
        String fill(boolean strict) throws SQLException {
            StringBuilder out = new StringBuilder();
            boolean quoted = false;
            int number = 0;
            for (char ch : sql.toCharArray()) {
                quoted ^= ch == '\'';
                if (ch != '?' || quoted) {
                    out.append(ch);
                } else if (parameters.containsKey(++number) || !strict) {
                    out.append(parameters.containsKey(number) ? literal(parameters.get(number)) : "?");
                } else {
                    throw new SQLException("The value is not set for the parameter number " + number + ".");
                }
            }
            return out.toString();
        }

        @Override
        public String toString() {
            try {
                return sql == null ? "stand-in statement" : fill(false);
            } catch (SQLException e) {
                return sql;
            }
        }
    }

    /** An entry's rows; the columns are the rows' keys in order of first appearance. */
    private static final class Result {
        final List<String> columns = new ArrayList<>();
        final List<Object[]> rows = new ArrayList<>();

        Result(Object source) throws SQLException {
            List<Map<String, Object>> maps = new ArrayList<>();
            for (Object item : source instanceof List<?> list ? list : List.of()) {
                if (!(item instanceof Map<?, ?> row)) {
                    throw new SQLException("Stand-in data row is not a map: " + item);
                }
                Map<String, Object> map = new LinkedHashMap<>();
                // YAML reads a date as a UTC instant; a datetime column is the written wall-clock time.
                row.forEach((column, value) -> map.put(String.valueOf(column), value instanceof java.util.Date date
                        && !(value instanceof Timestamp) ? Timestamp.valueOf(java.time.LocalDateTime.ofInstant(
                        date.toInstant(), java.time.ZoneOffset.UTC)) : value));
                map.keySet().stream().filter(column -> !columns.contains(column)).forEach(columns::add);
                maps.add(map);
            }
            maps.forEach(map -> rows.add(columns.stream().map(map::get).toArray()));
        }

        ResultSet open(Statement statement) {
            return new Cursor(this, statement).proxy;
        }

        /** The 1-based index of a column given by index or by label, ignoring case. */
        int column(Object column) throws SQLException {
            for (int i = 0; i < columns.size(); i++) {
                if (column instanceof String label ? columns.get(i).equalsIgnoreCase(label) : column.equals(i + 1)) {
                    return i + 1;
                }
            }
            throw new SQLException(column instanceof String ? "Invalid column name " + column + "."
                    : "The index " + column + " is out of range.");
        }

        /** The class of a column's first non-null value (String when all are null). */
        Class<?> type(Object column) throws SQLException {
            int index = column(column) - 1;
            return rows.stream().map(row -> row[index]).filter(Objects::nonNull).findFirst()
                    .<Class<?>>map(Object::getClass).orElse(String.class);
        }

        Object metaData(String name, Object[] a) throws SQLException {
            return switch (name) {
                case "getColumnCount" -> columns.size();
                case "getColumnLabel", "getColumnName" -> columns.get(column(a[0]) - 1);
                case "getColumnType" -> TYPES.getOrDefault(type(a[0]), Types.OTHER);
                case "getColumnClassName" -> type(a[0]).getName();
                default -> UNANSWERED;
            };
        }
    }

    /** A result set's position in a {@link Result}. */
    private static final class Cursor extends Part {
        final Result result;
        final Statement statement;
        final ResultSet proxy;
        int row;
        boolean wasNull;

        Cursor(Result result, Statement statement) {
            this.result = result;
            this.statement = statement;
            this.proxy = proxy(ResultSet.class, this, this::answer);
        }

        Object answer(String name, Object[] a) throws SQLException {
            // Only getTimestamp takes a second argument (a Calendar), which the stand-in leaves aside.
            return a.length > (name.equals("getTimestamp") ? 2 : 1) ? UNANSWERED : switch (name) {
                case "next" -> (row = Math.min(row + 1, result.rows.size() + 1)) <= result.rows.size();
                case "wasNull" -> wasNull;
                case "getMetaData" -> proxy(ResultSetMetaData.class, "stand-in metadata " + result.columns, result::metaData);
                case "getStatement" -> statement;
                case "findColumn" -> result.column(a[0]);
                case "getObject" -> value(a[0]);
                case "getString" -> value(a[0]) instanceof byte[] bytes ? HEX.formatHex(bytes) : Objects.toString(value(a[0]), null);
                case "getInt" -> number(value(a[0])).intValue();
                case "getLong" -> number(value(a[0])).longValue();
                case "getDouble" -> number(value(a[0])).doubleValue();
                case "getBoolean" -> value(a[0]) instanceof Boolean bool ? bool : number(value(a[0])).doubleValue() != 0;
                case "getTimestamp" -> value(a[0]) == null || value(a[0]) instanceof Timestamp ? value(a[0]) : convert(a[0], "a timestamp");
                case "getBytes" -> value(a[0]) == null || value(a[0]) instanceof byte[] ? value(a[0]) : convert(a[0], "bytes");
                default -> UNANSWERED;
            };
        }

        /** The current row's value of a column given by index or by label; sets {@code wasNull}. */
        Object value(Object column) throws SQLException {
            int index = result.column(column);
            if (row < 1 || row > result.rows.size()) {
                throw new SQLException("The result set has no current row.");
            }
            Object value = result.rows.get(row - 1)[index - 1];
            wasNull = value == null;
            return value;
        }

        Number number(Object value) throws SQLException {
            if (value == null || value instanceof Number) {
                return value == null ? 0 : (Number) value;
            } else if (value instanceof Boolean bool) {
                return bool ? 1 : 0;
            }
            try {
                return new BigDecimal(value.toString().trim());
            } catch (NumberFormatException e) {
                throw new SQLException("Conversion failed when converting '" + value + "' to a number.");
            }
        }

        Object convert(Object column, String type) throws SQLException {
            throw new SQLException("Conversion failed when converting '" + value(column) + "' to " + type + ".");
        }

        @Override
        public String toString() {
            return "stand-in result set " + result.columns + " at row " + row + " of " + result.rows.size();
        }
    }
}
