package kd.bos.entity;

import kd.bos.orm.EntityStore;

/** Stand-in for the platform's entity-type cache: the entity types of the in-memory store. */
public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return EntityStore.type(entityNumber);
    }
}
