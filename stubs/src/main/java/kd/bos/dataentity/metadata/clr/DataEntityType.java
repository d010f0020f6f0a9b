package kd.bos.dataentity.metadata.clr;

/** Stand-in for the platform's entity type of a Java class: the class whose objects it describes. */
public class DataEntityType {
    private final Class<?> javaType;

    public DataEntityType(Class<?> javaType) {
        this.javaType = javaType;
    }

    public Class<?> getJavaType() {
        return javaType;
    }
}
