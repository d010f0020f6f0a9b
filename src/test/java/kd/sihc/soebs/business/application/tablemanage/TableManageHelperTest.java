/*
 * Tests the helper that builds snapshot tables for a target entity from a source entity's tables,
 * using a real database route and saved entity metadata. Before each test the six tables are
 * dropped and the source main, localised and entry tables are created. Only the target entry table
 * is created in advance. Metadata for both entities is then saved, each with one entry table. One
 * test checks which target tables exist afterwards and their columns in order, and the other
 * checks index creation when the name is taken.
 */
package kd.sihc.soebs.business.application.tablemanage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.archive.tablemanager.TableManager;
import kd.bos.archive.tablemanager.meta.MetaFactory;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.orm.EntityStore;
import kd.bos.xdb.tablemanager.meta.Column;
import kd.bos.xdb.tablemanager.meta.IndexInfo;

class TableManageHelperTest {
    private static final DBRoute ROUTE = new DBRoute("test");

    @BeforeEach
    void seed() {
        EntityStore.clear();
        // Dropping first lets a run start clean on a database left over from an earlier run.
        for (String table : new String[]{"t_hrpi_appointremoverel", "t_hrpi_appointremoverel_l", "t_hrpi_apprementry",
                "t_soebs_appointremoverel", "t_soebs_appointremoverel_l", "t_soebs_apprementry"}) {
            DB.execute(ROUTE, "DROP TABLE IF EXISTS " + table);
        }
        DB.execute(ROUTE, "CREATE TABLE t_hrpi_appointremoverel (fid BIGINT, fadminorgid BIGINT DEFAULT 0, fstartdate DATE)");
        DB.execute(ROUTE, "CREATE TABLE t_hrpi_appointremoverel_l (fpkid BIGINT, fid BIGINT, fname VARCHAR(100))");
        DB.execute(ROUTE, "CREATE TABLE t_hrpi_apprementry (fentryid BIGINT, fid BIGINT)");
        // The target entry table exists with only fentryid, so the helper must add columns to it
        // rather than create it.
        DB.execute(ROUTE, "CREATE TABLE t_soebs_apprementry (fentryid BIGINT)");
        meta("m1", "hrpi_appointremoverel", "t_hrpi_appointremoverel", "t_hrpi_apprementry");
        meta("m2", "soebs_appointremoverel", "t_soebs_appointremoverel", "t_soebs_apprementry");
    }

    private static void meta(String id, String number, String table, String entryTable) {
        EntityMetadata meta = new EntityMetadata();
        meta.setId(id);
        meta.setKey(number);
        meta.getRootEntity().setTableName(table);
        EntryEntity entry = new EntryEntity();
        entry.setTableName(entryTable);
        meta.getRootEntity().getItems().add(entry);
        MetadataDao.save(meta);
    }

    /**
     * Column names come back in table order, which the assertions compare exactly.
     */
    private static List<String> columns(String table) throws SQLException {
        return TableManager.get().getColumns(ROUTE, table).stream().map(Column::getColumnName).collect(Collectors.toList());
    }

    @Test
    void createsMissingSnapshotTablesAndAddsTheMissingColumns() throws SQLException {
        // Expected names are the target main table and its entry table, each with an "_l"
        // counterpart, plus "_r3" for the main table only.
        assertEquals(List.of("t_soebs_appointremoverel", "t_soebs_appointremoverel_l", "t_soebs_appointremoverel_r3",
                "t_soebs_apprementry", "t_soebs_apprementry_l"), TableManageHelper.getTableNames("soebs_appointremoverel"));

        TableManageHelper.createObjectiveEntityName("hrpi_appointremoverel", "soebs_appointremoverel");

        // The new main table holds fsihcremark first, then the source columns, then
        // fcadresnaptype, fcadresnapid, fsourceid and fshow. The localised table only gets
        // fsihcremark in front. The existing entry table gains fid and the snapshot columns but
        // not fshow.
        assertEquals(List.of("fsihcremark", "fid", "fadminorgid", "fstartdate", "fcadresnaptype", "fcadresnapid",
                "fsourceid", "fshow"), columns("t_soebs_appointremoverel"));
        assertEquals(List.of("fsihcremark", "fpkid", "fid", "fname"), columns("t_soebs_appointremoverel_l"));
        assertEquals(List.of("fentryid", "fid", "fcadresnaptype", "fcadresnapid", "fsourceid"), columns("t_soebs_apprementry"));
        // The source has no _r3 or entry _l table, so neither is created.
        assertFalse(TableManageHelper.existTable(ROUTE, "t_soebs_appointremoverel_r3"));
        assertFalse(TableManageHelper.existTable(ROUTE, "t_soebs_apprementry_l"));
    }

    @Test
    void anIndexNameInUseIsRetriedUnderANewName() {
        // The name is taken in lower case, and the clash must still be caught for the upper-case
        // name given below.
        DB.execute(ROUTE, "CREATE INDEX idx_soebs_arr ON t_hrpi_appointremoverel (fid)");
        IndexInfo index = new IndexInfo();
        index.setIndexName("IDX_SOEBS_ARR");
        index.setCreateIndexSql("CREATE INDEX IDX_SOEBS_ARR ON t_hrpi_appointremoverel (fadminorgid)");

        TableManageHelper.safeAddIndex(ROUTE, "t_hrpi_appointremoverel", index);

        // The retry name is the old one with one upper-case letter appended, and both indexes end
        // up on the table.
        assertTrue(index.getIndexName().matches("IDX_SOEBS_ARR[A-Z]"));
        assertEquals(2, MetaFactory.getMeta(ROUTE).queryIndexInfos(ROUTE, "t_hrpi_appointremoverel").size());
    }
}
