package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.metadata.entity.EntityItem;

/** Stand-in for the platform's date-range field design (a begin and an end date shown as one control). */
public class DateRangeField extends EntityItem<DynamicProperty> {
}
