package kd.bos.dataentity.metadata;

/** Stand-in for the platform's property metadata: a named property, optionally referring to another entity. */
public interface IDataEntityProperty extends IMetadata {
    @Override
    String getName();

    /** The Java type of the property's values. */
    Class<?> getPropertyType();
}
