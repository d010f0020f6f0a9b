package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for the platform's database access: one embedded in-memory H2 database, shared by all
 * routes (kept while the JVM runs). SQL runs as the caller wrote it.
 */
public class DB {
    /** The one connection URL of the embedded database. */
    private static final String URL = "jdbc:h2:mem:kdbos;DB_CLOSE_DELAY=-1";

    /** A new connection to the embedded database; the caller closes it. */
    public static Connection getConnection(DBRoute route) throws SQLException {
        return DriverManager.getConnection(URL, "sa", "");
    }

    public static void execute(DBRoute route, String sql) {
        try (Connection con = getConnection(route); Statement st = con.createStatement()) {
            st.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    /** Whether the table exists in the current schema (names compare without case). */
    public static boolean exitsTableForManager(DBRoute route, String tableName) {
        try (Connection con = getConnection(route)) {
            return existTable(con, tableName);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Whether the table exists in the connection's current schema (names compare without case). */
    public static boolean existTable(Connection con, String tableName) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES"
                + " WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND UPPER(TABLE_NAME) = UPPER(?)")) {
            ps.setString(1, tableName);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0;
            }
        }
    }
}
