package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.EntityStore;

/** Stand-in for the platform's metadata service: the entity type that the in-memory store keeps for the entity. */
public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return EntityStore.type(entityNumber);
    }
}
