// Stand-in for the platform's DynamicObjectType: the entity number of a row and the extra fields registered on it.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps registered fields in order; registerProperty ignores the type and read-only flag, and
 * getProperty returns the first match or null.
 */
public class DynamicObjectType implements Serializable {
    private final String name;
    private final List<DynamicSimpleProperty> properties = new ArrayList<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<DynamicSimpleProperty> getProperties() {
        return properties;
    }

    public DynamicSimpleProperty registerProperty(String name, Class<?> type, Object defaultValue, boolean readOnly) {
        DynamicSimpleProperty property = new DynamicSimpleProperty(name, defaultValue);
        properties.add(property);
        return property;
    }

    public DynamicSimpleProperty getProperty(String name) {
        for (DynamicSimpleProperty property : properties) {
            if (name.equals(property.getName())) {
                return property;
            }
        }
        return null;
    }
}
