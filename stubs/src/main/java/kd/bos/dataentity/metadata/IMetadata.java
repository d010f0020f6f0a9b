package kd.bos.dataentity.metadata;

/** Stand-in for the platform's metadata element: anything that has a name. */
public interface IMetadata {
    String getName();
}
