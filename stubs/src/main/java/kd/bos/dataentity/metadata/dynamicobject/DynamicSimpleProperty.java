// Stand-in for the platform's DynamicSimpleProperty: a named field of an entity type, with a default value.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

public class DynamicSimpleProperty implements Serializable {
    private String name;
    private Object defaultValue;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name, Object defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
