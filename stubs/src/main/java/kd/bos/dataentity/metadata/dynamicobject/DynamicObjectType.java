package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Stand-in for the platform's entity type: a name and the properties that were declared or set on
 * its rows. A property that refers to another entity names that entity, so a stored id can be
 * walked ("employee.name").
 */
public class DynamicObjectType {
    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();
    private final Map<String, DynamicObjectType> entryTypes = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DynamicProperty getProperty(String key) {
        return properties.get(key);
    }

    public List<IDataEntityProperty> getProperties() {
        return new ArrayList<>(properties.values());
    }

    /** Declares a property; refEntity is the referred entity number, or null. */
    public DynamicObjectType declare(String key, String refEntity) {
        DynamicProperty old = properties.get(key);
        if (old == null || refEntity != null) {
            properties.put(key, newProperty(key, refEntity));
        }
        return this;
    }

    /** The property metadata that declare makes for a key; a subtype may make a more specific kind. */
    protected DynamicProperty newProperty(String key, String refEntity) {
        return new DynamicProperty(key, refEntity);
    }

    /** The row type of the entry collection held under name (made on first use). */
    public DynamicObjectType entryType(String name) {
        return entryTypes.computeIfAbsent(name, DynamicObjectType::new);
    }

    /** Puts a ready-made property (e.g. a picture or attachment property) under its name. */
    public void registerProperty(DynamicProperty property) {
        properties.put(property.getName(), property);
    }
}
