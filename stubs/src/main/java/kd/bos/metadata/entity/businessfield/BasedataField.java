package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.BasedataProp;
import kd.bos.metadata.entity.EntityItem;

/** Stand-in for the platform's base-data field design (its key names the property). */
public class BasedataField extends EntityItem<BasedataProp> {
}
