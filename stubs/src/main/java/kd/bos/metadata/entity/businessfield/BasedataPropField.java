package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.metadata.entity.EntityItem;

/** Stand-in for the platform's base-data property field: shows a property of the base-data field whose id it names. */
public class BasedataPropField extends EntityItem<DynamicProperty> {
    private String refBaseFieldId;

    public String getRefBaseFieldId() {
        return refBaseFieldId;
    }

    public void setRefBaseFieldId(String refBaseFieldId) {
        this.refBaseFieldId = refBaseFieldId;
    }
}
