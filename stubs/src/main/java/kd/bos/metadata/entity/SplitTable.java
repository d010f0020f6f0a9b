package kd.bos.metadata.entity;

/** Stand-in for the platform's split table of an entity: the suffix of its table name. */
public class SplitTable {
    private String suffix;

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
