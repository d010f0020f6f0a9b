package kd.bos.metadata.dao;

/** Stand-in for the platform's metadata categories: the form (layout) and the entity (data) of a number. */
public enum MetaCategory {
    Form,
    Entity
}
