package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.EntityStore;

/**
 * Stand-in for the platform's main entity type: the entity number and its declared properties. A
 * declared reference becomes a BasedataProp naming the referred entity. The app is the part of
 * the number before the first "_" ("soebs_cadrefile" belongs to soebs); the database route key
 * is that app number.
 */
public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name) {
        super(name);
    }

    @Override
    protected DynamicProperty newProperty(String key, String refEntity) {
        if (refEntity == null || EntityStore.COLLECTION.equals(refEntity)) {
            return super.newProperty(key, refEntity);
        }
        BasedataProp prop = new BasedataProp();
        prop.setName(key);
        prop.setBaseEntityId(refEntity);
        return prop;
    }

    /** The field properties by name (entry collections left out). */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> out = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties()) {
            if (!EntityStore.COLLECTION.equals(((DynamicProperty) p).getRefEntity())) {
                out.put(p.getName(), p);
            }
        }
        return out;
    }

    /** The "id" property (the store keys rows by id). */
    public DynamicProperty getPrimaryKey() {
        DynamicProperty id = getProperty("id");
        return id != null ? id : new DynamicProperty("id", null);
    }

    public String getAppId() {
        return AppMetadataCache.getAppInfo(appNumber()).getId();
    }

    public String getDBRouteKey() {
        return appNumber();
    }

    private String appNumber() {
        String name = getName();
        int cut = name.indexOf('_');
        return cut > 0 ? name.substring(0, cut) : name;
    }
}
