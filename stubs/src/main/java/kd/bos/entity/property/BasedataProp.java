package kd.bos.entity.property;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the platform's base-data property: a declared reference, with its name and the
 * referred entity (the base entity), plus custom properties set on it.
 */
public class BasedataProp extends FieldProp {
    private final Map<String, Object> customProperties = new HashMap<>();

    public String getBaseEntityId() {
        return getRefEntity();
    }

    public void setBaseEntityId(String baseEntityId) {
        setRefEntity(baseEntityId);
    }

    public void setCustomProperty(String key, Object value) {
        customProperties.put(key, value);
    }

    public Set<String> getCustomPropertyKeys() {
        return customProperties.keySet();
    }
}
