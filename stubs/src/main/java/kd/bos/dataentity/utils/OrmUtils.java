package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.clr.DataEntityType;

/** Stand-in for the platform's ORM helper: the entity type that describes a Java class. */
public class OrmUtils {
    public static DataEntityType getDataEntityType(Class<?> type) {
        return new DataEntityType(type);
    }
}
