/*
 * Each method opens its own connection from DB.getConnection for the route and closes it before
 * returning; findLackedColumn touches no database.
 */
package kd.bos.archive.tablemanager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kd.bos.archive.tablemanager.meta.H2Meta;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.xdb.tablemanager.meta.Column;
import kd.bos.xdb.tablemanager.meta.IndexInfo;

/**
 * Stand-in for the platform's table manager over the embedded H2 database: whether a table exists,
 * its columns (from INFORMATION_SCHEMA, names in lower case), the columns one table lacks against
 * another, and adding a column or an index.
 */
public class TableManager {
    private static final TableManager INSTANCE = new TableManager();

    public static TableManager get() {
        return INSTANCE;
    }

    public boolean existTable(DBRoute route, String tableName) throws SQLException {
        try (Connection con = DB.getConnection(route)) {
            return DB.existTable(con, tableName);
        }
    }

    /** The table's columns in order; numeric types carry precision and scale in the type. */
    public List<Column> getColumns(DBRoute route, String tableName) throws SQLException {
        String sql = "SELECT COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, NUMERIC_SCALE,"
                + " COLUMN_DEFAULT FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND UPPER(TABLE_NAME) = UPPER(?) ORDER BY ORDINAL_POSITION";
        List<Column> out = new ArrayList<>();
        try (Connection con = DB.getConnection(route); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, tableName);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Column column = new Column();
                    column.setColumnName(rs.getString(1).toLowerCase(Locale.ROOT));
                    String type = rs.getString(2);
                    if ("NUMERIC".equals(type) || "DECIMAL".equals(type)) {
                        type = type + "(" + rs.getLong(4) + "," + rs.getLong(5) + ")";
                    } else if ("CHARACTER".equals(type) || "CHARACTER VARYING".equals(type)) {
                        column.setDataLength(rs.getLong(3));
                    }
                    column.setDataType(type);
                    column.setDataDefault(rs.getString(6));
                    out.add(column);
                }
            }
        }
        return out;
    }

    /** The columns of source whose names (without case) target lacks, in source order. */
    public List<Column> findLackedColumn(List<Column> source, List<Column> target) {
        Set<String> have = new HashSet<>();
        for (Column column : target) {
            have.add(column.getColumnName().toLowerCase(Locale.ROOT));
        }
        List<Column> out = new ArrayList<>();
        for (Column column : source) {
            if (!have.contains(column.getColumnName().toLowerCase(Locale.ROOT))) {
                out.add(column);
            }
        }
        return out;
    }

    public void addColumn(DBRoute route, String tableName, Column column) throws SQLException {
        execute(route, "ALTER TABLE " + tableName + " ADD COLUMN " + H2Meta.columnSql(column));
    }

    /** Runs the index's create SQL as it is written. */
    public void addIndex(DBRoute route, String tableName, IndexInfo index) throws SQLException {
        execute(route, index.getCreateIndexSql());
    }

    private static void execute(DBRoute route, String sql) throws SQLException {
        try (Connection con = DB.getConnection(route); Statement st = con.createStatement()) {
            st.execute(sql);
        }
    }
}
