package kd.bos.metadata;

/** Stand-in for the platform's runtime metadata of a form or entity: its id and number (key). */
public abstract class AbstractMetadata {
    private String id;
    private String key;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
