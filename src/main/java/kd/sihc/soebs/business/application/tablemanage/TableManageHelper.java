/*
 * Copies the table layout of one entity onto another entity's tables, each on its own database
 * route. The table names of both entities are built in the same fixed order and paired by
 * position. For each pair whose source table exists, a missing target table is created with one
 * placeholder column, and then the columns the target lacks are added to it. Extra columns go onto
 * most target tables, plus one more for a single named table. The index helpers rename a source
 * index into the _SOEBS_ form, shorten long names, and retry an index add under a random name.
 */
package kd.sihc.soebs.business.application.tablemanage;

import com.google.common.collect.Lists;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import kd.bos.archive.tablemanager.TableManager;
import kd.bos.archive.tablemanager.meta.Imeta;
import kd.bos.archive.tablemanager.meta.MetaFactory;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.SplitTable;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.xdb.tablemanager.meta.Column;
import kd.bos.xdb.tablemanager.meta.IndexInfo;

public class TableManageHelper {

    private static final Log log = LogFactory.getLog(TableManageHelper.class);

    /**
     * 获得实体分库路由
     */
    public static DBRoute getDBRoute(String entityName) {
        // Resolves the route from the cached entity type's route key; any failure is logged with
        // the entity name and rethrown unchanged.
        try {
            return new DBRoute(EntityMetadataCache.getDataEntityType(entityName).getDBRouteKey());
        } catch (Exception e) {
            log.error("Error fetching DBRoute for entity: {}", entityName, e);
            throw e;
        }
    }

    /**
     * Both lists from getTableNames must line up one to one, because pairs are taken by position.
     * When their sizes differ nothing is created or altered and only an info line is logged. Any
     * exception stops the loop and is rethrown wrapped in RuntimeException.
     */
    public static void createObjectiveEntityName(String originEntityName, String objectiveEntityName) {

        log.info("TableManageHelper.createObjectiveEntityName...originEntity = {}...objectiveEntity = {}", originEntityName, objectiveEntityName);

        try {
            DBRoute originRoute = getDBRoute(originEntityName);
            DBRoute objectiveRoute = getDBRoute(objectiveEntityName);
            List<String> tables = getTableNames(originEntityName);
            List<String> objTables = getTableNames(objectiveEntityName);
            log.info("TableManageHelper.createObjectiveEntityName...originEntity = {}...objectiveEntity = {}...tables={}...objTables={}", originEntityName, objectiveEntityName, tables, objTables);
            // Equal size is the only check made, e.g. source [t_a, t_a_l, t_a_r3] and target [t_b,
            // t_b_l, t_b_r3] give the pairs (t_a,t_b), (t_a_l,t_b_l) and (t_a_r3,t_b_r3).
            if (tables.size() == objTables.size()) {
                for (int i = 0; i < tables.size(); i++) {
                    createObjectiveTable(originRoute, objectiveRoute, tables.get(i), objTables.get(i));
                }
            } else {
                log.info("Table {},{}  does not exist in the destination entity.", originEntityName, objectiveEntityName);
            }
        } catch (Exception e) {
            log.error("Error during entity synchronization", e);
            throw new RuntimeException(e);
        }

    }

    /**
     * 创建目标表
     *
     * @param originTable
     * @param objectiveTable
     */
    public static void createObjectiveTable(DBRoute originRoute, DBRoute objectiveRoute, String originTable, String objectiveTable) {

        // A source table that is absent, or whose check fails, is skipped, so listed names such as
        // _l or _r3 tables that were never created cause no error.
        try {
            //源表不存在则不处理
            if (!existTable(originRoute, originTable)) {
                log.info("Original table {} does not exist.", originTable);
                return;
            }


            //不存在目标表
            if (!existTable(objectiveRoute, objectiveTable)) {
                // A new target table gets only fsihcRemark varchar(255) with a blank default; its
                // other columns come from the column sync below.
                Imeta meta = MetaFactory.getMeta(objectiveRoute);
                Column column = new Column();
                column.setColumnName("fsihcRemark");
                column.setDataType("varchar");
                column.setDataLength(255);
                column.setDataDefault(" ");
                List<Column> columnList = Lists.newArrayList(column);

                String createTableSQL = meta.createTableSql(objectiveTable, columnList);
                // The DDL is built by the target route's dialect metadata and executed on the
                // target route.
                DB.execute(objectiveRoute, createTableSQL);
                log.info("Table {} created successfully.", objectiveTable);
            }

            List<String> updateFields = new ArrayList<>(10);
            // Runs after the create so a freshly made table receives the source's columns;
            // updateFields collects the names actually added, for the log line below.
            checkColumnSame(originRoute, objectiveRoute, originTable, objectiveTable, updateFields);
            List<String> updateIndexs = new ArrayList<>(10);

            log.info("TableManageHelper.createObjectiveEntityName...originTable = {}...objectiveTable = {}...updateFields={}", originTable, objectiveTable, updateFields);
            log.info("TableManageHelper.createObjectiveEntityName...originTable = {}...objectiveTable = {}...updateIndexs={}", originTable, objectiveTable, updateIndexs);
        } catch (Exception e) {
            log.error("Error during table creation", e);
            throw new RuntimeException(e);
        }

    }


    /**
     * 判断表是否存在，出错时视为不存在
     */
    public static boolean existTable(DBRoute dbRoute, String tableName) {
        // Any exception from the lookup is logged and reported as absent, so callers treat an
        // unreadable table the same as a missing one.
        try {
            if (!DB.exitsTableForManager(dbRoute, tableName)) {
                return false;
            }
        } catch (Exception e) {
            log.error("SQL Error checking table existence for table: {}", tableName, e);
            return false;
        }
        return true;

    }


    /**
     * 不存在字段执行增加
     *
     * @param dbRoute
     * @param oriTable
     * @param logicTable
     */
    private static void checkColumnSame(DBRoute dbRoute, DBRoute archiveRoute, String oriTable, String logicTable, List<String> updateFields) {
        try {

            // The existence lookup goes through TableManager rather than existTable, so a failure
            // here is rethrown wrapped instead of being read as absent.
            boolean logicTableExist = TableManager.get().existTable(archiveRoute, logicTable);
            if (!logicTableExist) {
                return;
            }

            // The columns to add start as the list findLackedColumn returns for the source columns
            // against the target columns.
            List<Column> oriColumns = TableManager.get().getColumns(dbRoute, oriTable);
            List<Column> archiColumns = TableManager.get().getColumns(archiveRoute, logicTable);
            //增加的字段
            List<Column> lackerColumns = TableManager.get().findLackedColumn(oriColumns, archiColumns);
            // Tables ending in _L or _R3, in any case, skip the three extra columns; e.g. T_X_L is
            // skipped while T_X is handled.
            if (!logicTable.toUpperCase(Locale.ROOT).endsWith("_L") && !logicTable.toUpperCase(Locale.ROOT).endsWith("_R3")) {
                // Each extra column is queued only when the target already has columns and none
                // with exactly this lower-case name, since the match is case-sensitive.
                if (!archiColumns.isEmpty() && archiColumns.stream().noneMatch(c -> c.getColumnName().equals("fcadresnaptype"))) {
                    Column cadresnaptype = new Column();
                    cadresnaptype.setColumnName("fcadresnaptype");
                    cadresnaptype.setDataDefault("' '");
                    cadresnaptype.setDataType("varchar");
                    cadresnaptype.setDataLength(50L);
                    lackerColumns.add(cadresnaptype);
                }
                if (!archiColumns.isEmpty() && archiColumns.stream().noneMatch(c -> c.getColumnName().equals("fcadresnapid"))) {
                    Column cadresnapid = new Column();
                    cadresnapid.setColumnName("fcadresnapid");
                    cadresnapid.setDataType("bigint");
                    cadresnapid.setDataDefault(0);
                    lackerColumns.add(cadresnapid);
                }
                if (!archiColumns.isEmpty() && archiColumns.stream().noneMatch(c -> c.getColumnName().equals("fsourceid"))) {
                    Column sourceid = new Column();
                    sourceid.setColumnName("fsourceid");
                    sourceid.setDataType("bigint");
                    sourceid.setDataDefault(0);
                    lackerColumns.add(sourceid);
                }

            }
            // Runs after the extra columns so its duplicate check sees every column already
            // queued.
            Column showColumn = addFieldForSpecial(logicTable, archiColumns, lackerColumns);
            if (null != showColumn) {
                lackerColumns.add(showColumn);
            }

            // Columns are added one at a time in list order; a failure stops the loop, columns
            // added before it are not removed here, and the error is rethrown as RuntimeException.
            for (Column column : lackerColumns) {
                TableManager.get().addColumn(archiveRoute, logicTable, column);
                updateFields.add(column.getColumnName());
                log.info("Column {} added to table {} successfully.", column.getColumnName(), logicTable);
            }
        } catch (SQLException e) {
            log.error("SQL Error during column check", e);
            throw new RuntimeException(e);
        } catch (Exception e) {
            log.error("Error during column check", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Only for the exact name t_soebs_appointremoverel, returns an fshow varchar(10) column
     * defaulting to "0" when neither the target nor the pending list has it; otherwise returns
     * null, which the caller skips.
     */
    private static Column addFieldForSpecial(String logicTable, List<Column> archiColumns, List<Column> lackerColumns) {
        if ("t_soebs_appointremoverel".equals(logicTable)) {
            Optional<Column> archHasShow = archiColumns.stream().filter(col -> "fshow".equals(col.getColumnName())).findFirst();
            Optional<Column> lackerHasShow = lackerColumns.stream().filter(col -> "fshow".equals(col.getColumnName())).findFirst();

            if (!archHasShow.isPresent() && !lackerHasShow.isPresent()) {
                Column column = new Column();
                column.setColumnName("fshow");
                column.setDataType("varchar");
                column.setDataLength(10);
                column.setDataDefault("0");
                return column;
            }
        }
        return null;
    }


    /**
     * 不存在索引执行增加
     *
     * @param dbRoute
     * @param oriTable
     * @param logicTable
     */
    private static void checkIndexSame(DBRoute dbRoute, DBRoute archiveRoute, String oriTable, String logicTable, List<String> updateIndexs) {

        //目标表不存在则不处理
        boolean logicTableExist = false;
        // Existence failures are rethrown wrapped, unlike existTable, which turns them into false.
        try {
            logicTableExist = TableManager.get().existTable(archiveRoute, logicTable);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        if (!logicTableExist) {
            return;
        }


        // Index metadata for both routes is read through the source route's dialect object.
        Imeta meta = MetaFactory.getMeta(dbRoute);
        List<IndexInfo> indexList = meta.queryIndexInfos(dbRoute, oriTable);
        List<IndexInfo> archiIndexList = meta.queryIndexInfos(archiveRoute, logicTable);

        // Copies only when the target has no indexes and the source has some, and then only the
        // first source index; once the target has any index, later calls add nothing.
        if (archiIndexList.isEmpty() && !indexList.isEmpty()) {

            // 构造新的索引名字
            IndexInfo index = indexList.get(0);
            // The upper-cased old name is kept because the create SQL is upper-cased before that
            // name is searched for in it.
            String upIndexName = index.getIndexName().toUpperCase(Locale.ROOT);
            String soebsIndex = generateSoebsIndex(upIndexName);
            // The source IndexInfo object itself is renamed and given new SQL before being passed
            // to addIndex, e.g. IDX_HRPI_EMP becomes IDX_SOEBS_EMP.
            index.setIndexName(soebsIndex);

            // 构造新的索引SQL
            String soebsCreateSql = generateCreateSql(index, upIndexName, soebsIndex);
            index.setCreateIndexSql(soebsCreateSql);

            try {
                TableManager.get().addIndex(archiveRoute, logicTable, index);
                updateIndexs.add(index.getIndexName());
                log.info("Index {} added to table {} successfully.", index.getIndexName(), logicTable);
            } catch (SQLException e) {
                log.error("Error during index check", e);
                throw new RuntimeException(e);
            }

        }
    }

    /**
     * Tries addIndex up to five times. After a failure it renames to the base name plus one random
     * letter A to Z and rewrites the SQL from the saved base SQL, so each retry uses the base plus
     * a single letter rather than a growing chain. After the fifth failure it only logs and
     * returns without throwing.
     */
    public static void safeAddIndex(DBRoute archiveRoute, String logicTable, IndexInfo index) {
        int maxRetries = 5;
        String baseIndexName = index.getIndexName();
        String createIndexSql = index.getCreateIndexSql();

        int retry = 0;
        while (retry < maxRetries) {
            try {
                // 尝试添加索引
                TableManager.get().addIndex(archiveRoute, logicTable, index);
                return; // 成功则退出
            } catch (Exception e) {
                // 添加失败时生成新的索引名字后重试
                String newIndexName = baseIndexName + (char) (65 + new SecureRandom().nextInt(26));
                index.setIndexName(newIndexName);
                // replaceAll reads the base name as a regular expression; a name made only of
                // letters, digits and underscores matches literally.
                String newSoebsCreateSql = createIndexSql.replaceAll(baseIndexName, newIndexName);
                index.setCreateIndexSql(newSoebsCreateSql);
                retry++;
                log.warn("Index already exists. Retry with new name: {}", newIndexName);
            }
        }
        log.error("Failed to add index after {} retries.", maxRetries);
    }

    // 构造新的索引名字，将 hrpi 或 soecs 替换为 soebs
    private static String generateSoebsIndex(String upIndexName) {
        // Only the first _HRPI_, or failing that the first _SOECS_, becomes _SOEBS_, and the
        // result is then length-limited; e.g. IDX_SOECS_A becomes IDX_SOEBS_A.
        if (upIndexName.contains("_HRPI_")) {
            String s = upIndexName.replaceFirst("_HRPI_", "_SOEBS_");
            return truncateIndexName(s);
        }
        else if (upIndexName.contains("_SOECS_")){
            String s = upIndexName.replaceFirst("_SOECS_", "_SOEBS_");
            return truncateIndexName(s);
        }

        return truncateIndexName(upIndexName);
    }

    /**
     * The third parameter receives the new index name. Every _HRPI_ occurrence, or if there are
     * none every _SOECS_ occurrence, is replaced, which also renames such segments in table names
     * inside the SQL.
     */
    private static String generateCreateSql(IndexInfo index, String originIndexName, String upIndexName) {
        String originalSql = index.getCreateIndexSql().toUpperCase(Locale.ROOT).replaceAll(originIndexName, upIndexName);
        if (originalSql.contains("_HRPI_")) {
            return originalSql.replaceAll("_HRPI_", "_SOEBS_");
        }
        else if (originalSql.contains("_SOECS_")){
            return originalSql.replaceAll("_SOECS_", "_SOEBS_");
        }
        return originalSql;
    }

    /**
     * Names over 21 characters keep their first 17 and last 3 characters, giving 20; e.g. a
     * 25-character name loses its characters 18 to 22. Shorter names are returned as they are.
     */
    private static String truncateIndexName(String indexName) {
        if (indexName.length() > 21) {
            return indexName.substring(0, 17) + indexName.substring(indexName.length() - 3);
        }
        return indexName;
    }

    /**
     * The order is fixed and createObjectiveEntityName pairs by it: main table, main_l, main_r3,
     * main_suffix for each split table, then per root item its multi-select base-data table, and
     * per entry its table, entry_l and its child items' multi-select tables. Names are listed
     * whether or not the tables exist; e.g. main t_a with split suffix x and entry t_e gives [t_a,
     * t_a_l, t_a_r3, t_a_x, t_e, t_e_l].
     */
    public static List<String> getTableNames(String entityName) {

        // Runtime metadata is read by first looking up the entity id from its number.
        EntityMetadata entMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(entityName, MetaCategory.Entity), MetaCategory.Entity);
        MainEntity mainEntity = entMetadata.getRootEntity();
        List<SplitTable> splitTables = mainEntity.getSplitTables();
        List<String> tables = new ArrayList<>(10);
        tables.add(mainEntity.getTableName());
        tables.add(mainEntity.getTableName() + "_l");
        tables.add(mainEntity.getTableName() + "_r3");
        for (SplitTable splitTable : splitTables) {
            tables.add(mainEntity.getTableName() + "_" + splitTable.getSuffix());
        }

        List<EntityItem<?>> items = mainEntity.getItems();
        for (EntityItem<?> entityItem : items) {
            addTableName(entityItem, tables);

            // An entry's child items are scanned one level deep, and only for multi-select tables;
            // a nested entry adds no table of its own.
            if (entityItem instanceof EntryEntity) {
                tables.add(((EntryEntity) entityItem).getTableName());
                tables.add(((EntryEntity) entityItem).getTableName() + "_l");
                for (Object o : ((EntryEntity) entityItem).getItems()) {

                    //子单据体中多选基础资料
                    EntityItem entryItem = (EntityItem) o;
                    addTableName(entryItem, tables);

                }

            }

        }

        return tables;
    }

    /**
     * Adds a name only for multi-select base-data fields; any other item is ignored.
     */
    private static void addTableName(EntityItem entryItem, List<String> tables) {
        if (entryItem instanceof MulBasedataField) {
            tables.add(((MulBasedataField) entryItem).getTableName());
        }
    }

}
