package kd.bos.orm;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's database: one in-memory store, entity number -> rows by id, and the
 * entity types with the references their properties make. Loads hand out copies; saves store
 * copies. At start and after clear() it reads the entity layouts, shared tables and preset rows of
 * the data files on the class path: the app's own ("soebs-data.json") and the host's and other
 * apps' ("host-layout.json"). In a layout a field maps to the entity it refers to, to null for a
 * plain field, or to the fields of its entry rows.
 */
public final class EntityStore {
    /** Marks a property that holds an entry collection. */
    public static final String COLLECTION = "#collection";

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, Map<Object, DynamicObject>> ROWS = new ConcurrentHashMap<>();
    private static final Map<String, String> TABLES = new ConcurrentHashMap<>();
    private static final String[] DATA_FILES = {"soebs-data.json", "host-layout.json"};

    static {
        loadDataFiles();
    }

    private EntityStore() {
    }

    public static MainEntityType type(String entity) {
        return TYPES.computeIfAbsent(entity, MainEntityType::new);
    }

    /** Declares that property prop of entity refers to rows of refEntity. */
    public static void reference(String entity, String prop, String refEntity) {
        type(entity).declare(prop, refEntity);
    }

    /** Declares that entity keeps its rows in the table of tableEntity (several entities over one table). */
    public static void share(String entity, String tableEntity) {
        TABLES.put(entity, tableEntity);
    }

    public static void clear() {
        ROWS.clear();
        TYPES.clear();
        TABLES.clear();
        loadDataFiles();
    }

    private static void loadDataFiles() {
        List<JSONObject> files = new ArrayList<>();
        for (String file : DATA_FILES) {
            try (InputStream in = EntityStore.class.getClassLoader().getResourceAsStream(file)) {
                if (in != null) {
                    files.add(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (JSONObject data : files) {
            JSONObject layouts = data.getJSONObject("layouts");
            if (layouts != null) {
                layouts.forEach((entity, fields) -> declare(type(entity), (Map<?, ?>) fields));
            }
            JSONObject tables = data.getJSONObject("tables");
            if (tables != null) {
                tables.forEach((entity, table) -> share(entity, (String) table));
            }
        }
        for (JSONObject data : files) {
            JSONObject rows = data.getJSONObject("rows");
            if (rows != null) {
                rows.forEach((entity, list) -> ((List<?>) list).forEach(values -> {
                    DynamicObject row = new DynamicObject(type(entity));
                    fill(row, (Map<?, ?>) values);
                    put(entity, row);
                }));
            }
        }
    }

    private static void declare(DynamicObjectType type, Map<?, ?> fields) {
        fields.forEach((field, ref) -> {
            if (ref instanceof Map) {
                type.declare((String) field, COLLECTION);
                declare(type.entryType((String) field), (Map<?, ?>) ref);
            } else {
                type.declare((String) field, (String) ref);
            }
        });
    }

    private static void fill(DynamicObject row, Map<?, ?> values) {
        values.forEach((field, value) -> {
            if (value instanceof List) {
                DynamicObjectCollection entry = row.getDynamicObjectCollection((String) field);
                ((List<?>) value).forEach(v -> fill(entry.addNew(), (Map<?, ?>) v));
            } else {
                row.set((String) field, value instanceof Integer ? Long.valueOf((Integer) value) : value);
            }
        });
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return ROWS.computeIfAbsent(TABLES.getOrDefault(entity, entity), k -> new LinkedHashMap<>());
    }

    public static Object key(Object id) {
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        }
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        if (id instanceof String && ((String) id).matches("-?\\d{1,18}")) {
            return Long.parseLong((String) id);
        }
        return id;
    }

    /** The stored row itself, or null. */
    public static synchronized DynamicObject find(String entity, Object id) {
        return table(entity).get(key(id));
    }

    /** The stored rows themselves. */
    public static synchronized List<DynamicObject> rows(String entity) {
        return new ArrayList<>(table(entity).values());
    }

    /** Stores a copy of the row's values (merged into a stored row of the same id), giving a new row an id; returns the row. */
    public static synchronized DynamicObject put(String entity, DynamicObject row) {
        Object id = row.getPkValue();
        if (id == null || Long.valueOf(0L).equals(key(id)) || "".equals(id)) {
            row.set("id", ORM.create().genLongId(entity));
        }
        // as the host does, a new row of an entity with a createtime field gets the current time
        if (row.get("createtime") == null && type(entity).getProperty("createtime") != null
                && find(entity, row.getPkValue()) == null) {
            row.set("createtime", new java.util.Date());
        }
        DynamicObject saved = copy(row, null);
        DynamicObject stored = table(entity).get(key(row.getPkValue()));
        if (stored != null) {
            stored.values().putAll(saved.values());
        } else {
            table(entity).put(key(row.getPkValue()), saved);
        }
        return row;
    }

    public static synchronized boolean remove(String entity, Object id) {
        return table(entity).remove(key(id)) != null;
    }

    /** The stored rows that pass every filter, in store order. */
    public static synchronized List<DynamicObject> select(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (QFilter.testAll(filters, row)) {
                out.add(row);
            }
        }
        return out;
    }

    /**
     * A copy of the row; with fields given, only those top-level properties, the id and the entry
     * collections whose rows hold one of the fields (an entry field may be selected by its name).
     */
    public static DynamicObject copy(DynamicObject src, Set<String> fields) {
        DynamicObject out = new DynamicObject(src.getDynamicObjectType());
        for (Map.Entry<String, Object> e : src.values().entrySet()) {
            Object v = e.getValue();
            if (fields != null && !fields.contains(e.getKey()) && !"id".equals(e.getKey())
                    && !(v instanceof DynamicObjectCollection && holdsAny((DynamicObjectCollection) v, fields))) {
                continue;
            }
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection old = (DynamicObjectCollection) v;
                DynamicObjectCollection coll = new DynamicObjectCollection(old.getDynamicObjectType(), out);
                for (DynamicObject r : old) {
                    coll.add(copy(r, null));
                }
                v = coll;
            }
            out.values().put(e.getKey(), v);
        }
        return out;
    }

    private static boolean holdsAny(DynamicObjectCollection entry, Set<String> fields) {
        for (DynamicObject row : entry) {
            for (String field : fields) {
                if (row.values().containsKey(field)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Top-level property names of a select list ("a,b.c,d alias" -> a,b,d); null for all. */
    public static Set<String> topFields(String select) {
        if (select == null || select.trim().isEmpty() || "*".equals(select.trim())) {
            return null;
        }
        Set<String> out = new LinkedHashSet<>();
        for (String item : select.split(",")) {
            String path = item.trim().split("\\s+")[0];
            if (!path.isEmpty()) {
                out.add(path.split("\\.")[0]);
            }
        }
        return out;
    }

    /** Loads copies of the matching rows, ordered, with only the selected properties. */
    public static DynamicObject[] load(String entity, String select, QFilter[] filters, String orderBy) {
        Set<String> fields = topFields(select);
        List<DynamicObject> rows = select(entity, filters);
        sort(rows, orderBy);
        DynamicObject[] out = new DynamicObject[rows.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = copy(rows.get(i), fields);
        }
        return out;
    }

    /**
     * A flat query: one row per stored row (per entry row when a selected path runs through an
     * entry collection), keyed by the selected path or its alias; a reference gives its id.
     */
    public static DynamicObjectCollection queryFlat(String entity, String select, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = select(entity, filters);
        sort(rows, orderBy);
        DynamicObjectType flatType = new DynamicObjectType(entity);
        DynamicObjectCollection out = new DynamicObjectCollection(flatType, null);
        List<String[]> items = new ArrayList<>();
        for (String item : (select == null ? "id" : select).split(",")) {
            String[] parts = item.trim().split("\\s+");
            if (!parts[0].isEmpty()) {
                items.add(new String[]{parts[0], parts.length > 1 ? parts[parts.length - 1] : parts[0]});
            }
        }
        for (DynamicObject row : rows) {
            String entry = entryOf(row, items);
            List<DynamicObject> scopes = new ArrayList<>();
            if (entry == null || row.getDynamicObjectCollection(entry).isEmpty()) {
                scopes.add(null);
            } else {
                scopes.addAll(row.getDynamicObjectCollection(entry));
            }
            for (DynamicObject scope : scopes) {
                DynamicObject flat = new DynamicObject(flatType);
                for (String[] item : items) {
                    String path = item[0];
                    Object v = scope != null && path.startsWith(entry + ".")
                            ? scope.get(path.substring(entry.length() + 1)) : row.get(path);
                    if (scope != null && path.equals(entry)) {
                        v = scope.getPkValue();
                    }
                    flat.set(item[1], flatValue(v));
                }
                out.add(flat);
            }
        }
        return out;
    }

    private static String entryOf(DynamicObject row, List<String[]> items) {
        for (String[] item : items) {
            String head = item[0].split("\\.")[0];
            if (row.values().get(head) instanceof DynamicObjectCollection) {
                return head;
            }
        }
        return null;
    }

    private static Object flatValue(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof kd.bos.dataentity.entity.ILocaleString) {
            return ((kd.bos.dataentity.entity.ILocaleString) v).getLocaleValue();
        }
        return v;
    }

    /** Orders rows by "field [asc|desc], ..." in place. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] p = part.trim().split("\\s+");
            String field = p[0];
            boolean desc = p.length > 1 && "desc".equalsIgnoreCase(p[1]);
            Comparator<DynamicObject> c = (a, b) -> QFilter.compareValues(flatValue(a.get(field)), flatValue(b.get(field)));
            if (desc) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        rows.sort(cmp);
    }

    /** All values a path reaches in a row, one per entry row where it runs through an entry collection. */
    public static List<Object> values(Object cur, String path) {
        List<Object> out = new ArrayList<>();
        walk(cur, path, out);
        return out;
    }

    private static void walk(Object cur, String path, List<Object> out) {
        if (cur instanceof Collection) {
            if (((Collection<?>) cur).isEmpty()) {
                out.add(null);
            }
            for (Object r : (Collection<?>) cur) {
                walk(r, path, out);
            }
            return;
        }
        if (!(cur instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject d = (DynamicObject) cur;
        int dot = path.indexOf('.');
        if (d.values().containsKey(path) || dot < 0) {
            out.add(flatValue(d.values().containsKey(path) ? d.values().get(path) : d.get(path)));
            return;
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object v = d.values().get(head);
        if (v instanceof DynamicObjectCollection) {
            walk(v, rest, out);
            return;
        }
        DynamicObject ref = d.getDynamicObject(head);
        if (ref != null) {
            walk(ref, rest, out);
        } else {
            out.add("id".equals(rest) ? v : null);
        }
    }

    public static List<Object> asList(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> out = new ArrayList<>();
            int n = java.lang.reflect.Array.getLength(value);
            for (int i = 0; i < n; i++) {
                out.add(java.lang.reflect.Array.get(value, i));
            }
            return out;
        }
        List<Object> one = new ArrayList<>();
        one.add(value);
        return one;
    }
}
