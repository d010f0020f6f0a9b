package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.EntityStore;

/**
 * Stand-in for the platform's data row: values held by property name. A dotted path
 * ("employee.globalperson.id") walks referenced objects; a reference held as an id is looked up in
 * the in-memory store when its type names the referred entity. A reference reads as its id.
 */
public class DynamicObject {
    private DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The row that holds this entry row, or null. */
    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** The raw values, by property name (used by the store to copy rows). */
    public Map<String, Object> values() {
        return values;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || (type != null && type.getProperty(name) != null);
    }

    public Object get(String path) {
        if (path == null) {
            return null;
        }
        if (values.containsKey(path)) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            // "employee_id" reads the id of the reference held under "employee"
            String refName = path.endsWith("_id") ? path.substring(0, path.length() - 3) : null;
            if (refName != null && values.containsKey(refName)) {
                Object ref = values.get(refName);
                return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
            }
            if (type != null && type.getProperty(path) != null && isCollectionName(path)) {
                return getDynamicObjectCollection(path);
            }
            // A name that is neither set on this row nor declared on its type gives null in this
            // stub, unlike the platform's DynamicObject, which throws when asked for a property
            // its type does not have.
            return null;
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object value = values.get(head);
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection coll = (DynamicObjectCollection) value;
            List<Object> out = new ArrayList<>();
            for (DynamicObject row : coll) {
                out.add(row.get(rest));
            }
            return out.isEmpty() ? null : out.get(0);
        }
        DynamicObject ref = toObject(head, value);
        if (ref != null) {
            return ref.get(rest);
        }
        if (value != null && !(value instanceof DynamicObject) && "id".equals(rest)) {
            return value;
        }
        return null;
    }

    private boolean isCollectionName(String name) {
        DynamicProperty p = type.getProperty(name);
        return p != null && EntityStore.COLLECTION.equals(p.getRefEntity());
    }

    private DynamicObject toObject(String name, Object value) {
        if (value instanceof DynamicObject) {
            return stored((DynamicObject) value);
        }
        if (value == null || type == null) {
            return null;
        }
        DynamicProperty p = type.getProperty(name);
        if (p == null || p.getRefEntity() == null || EntityStore.COLLECTION.equals(p.getRefEntity())) {
            return null;
        }
        return EntityStore.find(p.getRefEntity(), value);
    }

    /** A reference given as an object holding only its id reads as the stored row of its entity, when there is one. */
    private static DynamicObject stored(DynamicObject ref) {
        if (ref.values.size() == 1 && ref.getPkValue() != null && ref.type != null) {
            DynamicObject row = EntityStore.find(ref.type.getName(), ref.getPkValue());
            if (row != null) {
                return row;
            }
        }
        return ref;
    }

    public void set(String name, Object value) {
        // "employee_id" sets the id of the reference declared under "employee"
        String refName = name.endsWith("_id") ? name.substring(0, name.length() - 3) : null;
        DynamicProperty p = refName == null || type == null ? null : type.getProperty(refName);
        if (p != null && p.getRefEntity() != null && !EntityStore.COLLECTION.equals(p.getRefEntity())) {
            name = refName;
        }
        values.put(name, value);
    }

    public String getString(String path) {
        Object v = get(path);
        if (v == null) {
            return null;
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return v.toString();
    }

    public long getLong(String path) {
        return toLong(get(path));
    }

    public static long toLong(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String && !((String) v).trim().isEmpty()) {
            try {
                return Long.parseLong(((String) v).trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        return 0L;
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        Object v = get(path);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public Date getDate(String path) {
        Object v = get(path);
        return v instanceof Date ? (Date) v : null;
    }

    public BigDecimal getBigDecimal(String path) {
        Object v = get(path);
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number || v instanceof String && !((String) v).isEmpty()) {
            return new BigDecimal(v.toString());
        }
        return BigDecimal.ZERO;
    }

    public DynamicObject getDynamicObject(String path) {
        int dot = path.lastIndexOf('.');
        if (dot > 0) {
            Object parent = get(path.substring(0, dot));
            return parent instanceof DynamicObject ? ((DynamicObject) parent).getDynamicObject(path.substring(dot + 1)) : null;
        }
        return toObject(path, values.get(path));
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection coll = new DynamicObjectCollection(type != null ? type.entryType(name) : new DynamicObjectType(name), this);
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) {
                if (o instanceof DynamicObject) {
                    coll.add((DynamicObject) o);
                }
            }
        }
        values.put(name, coll);
        if (type != null) {
            type.declare(name, EntityStore.COLLECTION);
        }
        return coll;
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v instanceof ILocaleString) {
            return (ILocaleString) v;
        }
        return new LocaleString(v == null ? null : v.toString());
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}
