package kd.bos.xdb.tablemanager.meta;

/** Stand-in for the platform's index description: the index name and the SQL that creates it. */
public class IndexInfo {
    private String indexName;
    private String createIndexSql;

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getCreateIndexSql() {
        return createIndexSql;
    }

    public void setCreateIndexSql(String createIndexSql) {
        this.createIndexSql = createIndexSql;
    }
}
