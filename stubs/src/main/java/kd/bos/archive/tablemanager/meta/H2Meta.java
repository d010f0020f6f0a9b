/*
 * Builds CREATE TABLE text for the embedded H2 database and rebuilds CREATE INDEX statements for a
 * table's non-primary-key indexes from INFORMATION_SCHEMA, with each index's columns in ordinal
 * order.
 */
package kd.bos.archive.tablemanager.meta;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.xdb.tablemanager.meta.Column;
import kd.bos.xdb.tablemanager.meta.IndexInfo;

/**
 * Stand-in dialect for the embedded H2 database: writes table DDL from columns and reads a table's
 * indexes (not its primary key) from INFORMATION_SCHEMA.
 */
public class H2Meta implements Imeta {
    @Override
    public String createTableSql(String tableName, List<Column> columns) {
        StringJoiner cols = new StringJoiner(", ");
        for (Column column : columns) {
            cols.add(columnSql(column));
        }
        return "CREATE TABLE " + tableName + " (" + cols + ")";
    }

    @Override
    public List<IndexInfo> queryIndexInfos(DBRoute route, String tableName) {
        String sql = "SELECT I.INDEX_NAME, I.TABLE_NAME, I.INDEX_TYPE_NAME, C.COLUMN_NAME"
                + " FROM INFORMATION_SCHEMA.INDEXES I JOIN INFORMATION_SCHEMA.INDEX_COLUMNS C"
                + " ON C.INDEX_SCHEMA = I.INDEX_SCHEMA AND C.INDEX_NAME = I.INDEX_NAME"
                + " WHERE I.TABLE_SCHEMA = CURRENT_SCHEMA AND UPPER(I.TABLE_NAME) = UPPER(?)"
                + " AND I.INDEX_TYPE_NAME <> 'PRIMARY KEY' ORDER BY I.INDEX_NAME, C.ORDINAL_POSITION";
        Map<String, String[]> heads = new LinkedHashMap<>();
        Map<String, StringJoiner> columns = new LinkedHashMap<>();
        try (Connection con = DB.getConnection(route); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, tableName);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String name = rs.getString(1);
                    heads.putIfAbsent(name, new String[]{rs.getString(2), rs.getString(3)});
                    columns.computeIfAbsent(name, k -> new StringJoiner(", ")).add(rs.getString(4));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        List<IndexInfo> out = new ArrayList<>();
        for (Map.Entry<String, String[]> e : heads.entrySet()) {
            IndexInfo index = new IndexInfo();
            index.setIndexName(e.getKey());
            String unique = "UNIQUE INDEX".equals(e.getValue()[1]) ? "UNIQUE " : "";
            index.setCreateIndexSql("CREATE " + unique + "INDEX " + e.getKey() + " ON " + e.getValue()[0]
                    + " (" + columns.get(e.getKey()) + ")");
            out.add(index);
        }
        return out;
    }

    /** "name type[(length)][ DEFAULT value]" for a column. */
    public static String columnSql(Column column) {
        StringBuilder sb = new StringBuilder(column.getColumnName()).append(' ').append(column.getDataType());
        // A length is added only when the type has no parenthesis, so "VARCHAR(50)" with length 50
        // stays "VARCHAR(50)".
        if (column.getDataLength() > 0 && column.getDataType().indexOf('(') < 0) {
            sb.append('(').append(column.getDataLength()).append(')');
        }
        Object def = column.getDataDefault();
        if (def != null) {
            sb.append(" DEFAULT ").append(literal(def));
        }
        return sb.toString();
    }

    private static String literal(Object value) {
        String s = value.toString();
        if (!(value instanceof String) || s.startsWith("'") || s.matches("-?\\d+(\\.\\d+)?")) {
            return s;
        }
        return "'" + s.replace("'", "''") + "'";
    }
}
