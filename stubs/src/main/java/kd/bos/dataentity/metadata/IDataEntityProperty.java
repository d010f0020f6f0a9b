package kd.bos.dataentity.metadata;

/** Stand-in for the platform's property metadata: a named property, optionally referring to another entity. */
public interface IDataEntityProperty {
    String getName();
}
