package kd.bos.archive.tablemanager.meta;

import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.xdb.tablemanager.meta.Column;
import kd.bos.xdb.tablemanager.meta.IndexInfo;

/** Stand-in for the platform's database dialect: table DDL and the indexes of a table. */
public interface Imeta {
    String createTableSql(String tableName, List<Column> columns);

    List<IndexInfo> queryIndexInfos(DBRoute route, String tableName);
}
