package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's per-entity data helper, working on the in-memory store. load and
 * query hand back copies of rows (with a select list, only those properties and the id);
 * queryOriginal hands back flat rows where a reference reads as its id; save and update store
 * copies, giving new rows ids.
 */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityStore.type(entityName));
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        return new DynamicObject(new DynamicObjectType(entryName));
    }

    /** A new, empty collection of the parent's entry (the parent's own collection is left as it is). */
    public DynamicObjectCollection generateEmptyEntryCollection(DynamicObject parent, String entryName) {
        return new DynamicObjectCollection(parent.getDynamicObjectCollection(entryName).getDynamicObjectType(), parent);
    }

    /** A new collection of the parent's entry holding size new rows. */
    public DynamicObjectCollection genEmptyEntryCollWithSize(DynamicObject parent, String entryName, int size) {
        DynamicObjectCollection coll = generateEmptyEntryCollection(parent, entryName);
        for (int i = 0; i < size; i++) {
            coll.addNew();
        }
        return coll;
    }

    private static QFilter[] idFilter(Object pk) {
        return new QFilter[]{new QFilter("id", "=", EntityStore.key(pk))};
    }

    private static QFilter[] idsFilter(Object[] pks) {
        List<Object> ids = new ArrayList<>();
        for (Object pk : pks) {
            ids.add(EntityStore.key(pk));
        }
        return new QFilter[]{new QFilter("id", "in", ids)};
    }

    private static DynamicObject first(DynamicObject[] rows) {
        return rows.length == 0 ? null : rows[0];
    }

    // ---- loads: copies of stored rows ----

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return EntityStore.load(entityName, null, filters, null);
    }

    public DynamicObject[] loadDynamicObjectArray(String select, QFilter[] filters) {
        return EntityStore.load(entityName, select, filters, null);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return EntityStore.load(entityName, null, idsFilter(pks), null);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(filter == null ? null : filter.toArray());
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return first(loadDynamicObjectArray(filters));
    }

    public DynamicObject loadSingle(Object pk) {
        return first(EntityStore.load(entityName, null, idFilter(pk), null));
    }

    public DynamicObject[] load(String select, QFilter[] filters) {
        return EntityStore.load(entityName, select, filters, null);
    }

    public DynamicObject[] load(String select, QFilter[] filters, String orderBy) {
        return EntityStore.load(entityName, select, filters, orderBy);
    }

    public DynamicObject[] load(QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject[] load(Object[] pks) {
        return loadDynamicObjectArray(pks);
    }

    public DynamicObject[] load(Object[] pks, String select) {
        return EntityStore.load(entityName, select, idsFilter(pks), null);
    }

    public DynamicObject loadOne(QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObject loadOne(Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject loadOne(String select, QFilter[] filters) {
        return first(load(select, filters));
    }

    public DynamicObject loadOne(String select, QFilter filter) {
        return first(load(select, filter == null ? null : filter.toArray()));
    }

    public DynamicObject loadOne(String select, Object pk) {
        return first(load(select, idFilter(pk)));
    }

    public DynamicObject[] query(QFilter[] filters) {
        return load(null, filters);
    }

    public DynamicObject[] query(String select, QFilter[] filters) {
        return load(select, filters);
    }

    public DynamicObject[] query(String select, QFilter[] filters, String orderBy) {
        return load(select, filters, orderBy);
    }

    public DynamicObject queryOne(String select, QFilter[] filters) {
        return first(load(select, filters));
    }

    public DynamicObject queryOne(String select, QFilter filter) {
        return first(load(select, filter == null ? null : filter.toArray()));
    }

    public DynamicObject queryOne(String select, QFilter[] filters, String orderBy) {
        return first(load(select, filters, orderBy));
    }

    public DynamicObject queryOne(String select, Object pk) {
        return first(load(select, idFilter(pk)));
    }

    public DynamicObject queryOne(Object pk) {
        return loadSingle(pk);
    }

    // ---- flat queries ----

    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters) {
        return EntityStore.queryFlat(entityName, select, filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters, String orderBy) {
        return EntityStore.queryFlat(entityName, select, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String select, QFilter[] filters) {
        return EntityStore.queryFlat(entityName, select, filters, null);
    }

    public DynamicObjectCollection queryColl(String select, QFilter[] filters, String orderBy) {
        return EntityStore.queryFlat(entityName, select, filters, orderBy);
    }

    /** A data set of flat rows; the algorithm key only names the query on the platform. */
    public DataSet queryDataSet(String algoKey, String select, QFilter[] filters) {
        return new DataSet(EntityStore.queryFlat(entityName, select, filters, null));
    }

    public DynamicObject queryOriginalOne(String select, QFilter[] filters) {
        DynamicObjectCollection rows = EntityStore.queryFlat(entityName, select, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String select, QFilter filter) {
        return queryOriginalOne(select, filter == null ? null : filter.toArray());
    }

    public DynamicObject queryOriginalOne(String select, Object pk) {
        return queryOriginalOne(select, idFilter(pk));
    }

    public boolean isExists(QFilter[] filters) {
        return !EntityStore.select(entityName, filters).isEmpty();
    }

    public int count(String entity, QFilter[] filters) {
        return EntityStore.select(entity, filters).size();
    }

    // ---- writes ----

    public Object[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            EntityStore.put(entityName, row);
        }
        return rows;
    }

    public DynamicObject saveOne(DynamicObject row) {
        EntityStore.put(entityName, row);
        return row;
    }

    public void update(DynamicObject[] rows) {
        save(rows);
    }

    public void updateOne(DynamicObject row) {
        saveOne(row);
    }

    public void updateDatas(DynamicObject[] rows) {
        save(rows);
    }

    public void delete(Object[] pks) {
        for (Object pk : pks) {
            EntityStore.remove(entityName, pk);
        }
    }

    public void delete(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            EntityStore.remove(entityName, row.getPkValue());
        }
    }

    public void deleteOne(Object pk) {
        EntityStore.remove(entityName, pk);
    }

    public int deleteByFilter(QFilter[] filters) {
        List<DynamicObject> rows = EntityStore.select(entityName, filters);
        for (DynamicObject row : rows) {
            EntityStore.remove(entityName, row.getPkValue());
        }
        return rows.size();
    }
}
