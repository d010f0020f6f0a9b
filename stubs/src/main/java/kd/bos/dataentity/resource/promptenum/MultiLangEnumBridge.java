package kd.bos.dataentity.resource.promptenum;

/**
 * Stand-in for the platform's multi-language text of an enum: made like ResManager.loadKDString
 * (text, resource id, project) and, as there, it gives its text back.
 */
public class MultiLangEnumBridge {
    private final String description;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
    }

    public String loadKDString() {
        return description;
    }
}
