package kd.bos.ext.hr.metadata.prop;

import kd.bos.entity.property.MulBasedataProp;

/** Stand-in for the HR multi-select query property: a multi-select reference to a base entity. */
public class MulQueryProp extends MulBasedataProp {
}
