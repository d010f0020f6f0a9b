package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** Stand-in for the platform's property metadata: name and, for a reference, the referred entity number. */
public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final String refEntity;

    public DynamicProperty(String name, String refEntity) {
        this.name = name;
        this.refEntity = refEntity;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getRefEntity() {
        return refEntity;
    }
}
