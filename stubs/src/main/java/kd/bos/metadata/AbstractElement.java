package kd.bos.metadata;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for the platform's design element (a field or control of a form or entity): id, key and display name. */
public abstract class AbstractElement {
    private String id;
    private String key;
    private LocaleString name;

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

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
