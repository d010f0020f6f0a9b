package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.EntityStore;

/**
 * Stand-in for the platform's property metadata: name and, for a reference, the referred entity
 * number. Its value type follows from that: an entry collection, a referenced row, or any value.
 */
public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private String refEntity;

    protected DynamicProperty() {
    }

    public DynamicProperty(String name, String refEntity) {
        this.name = name;
        this.refEntity = refEntity;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRefEntity() {
        return refEntity;
    }

    protected void setRefEntity(String refEntity) {
        this.refEntity = refEntity;
    }

    @Override
    public Class<?> getPropertyType() {
        if (EntityStore.COLLECTION.equals(refEntity)) {
            return DynamicObjectCollection.class;
        }
        return refEntity != null ? DynamicObject.class : Object.class;
    }
}
