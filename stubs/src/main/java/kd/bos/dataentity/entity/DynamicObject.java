// Stand-in for the platform's DynamicObject: an entity row held in memory; a reference holds an id or a row, dotted paths read through it.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DynamicObject extends DataEntityBase implements Serializable {
    private final DynamicObjectType type;
    final Map<String, Object> values = new LinkedHashMap<>();
    DynamicObject parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        DynamicSimpleProperty property = type.getProperty(name);
        if (property != null) {
            return property.getDefaultValue();
        }
        if (name.indexOf('.') < 0) {
            return null;
        }
        List<Object> found = EntityStore.pathValues(this, name, false);
        return found.isEmpty() ? null : found.get(0);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    @Override
    public Object getPkValue() {
        return get("id");
    }

    public String getString(String name) {
        return EntityStore.toStr(get(name));
    }

    public long getLong(String name) {
        return EntityStore.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) EntityStore.toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return EntityStore.toBool(get(name));
    }

    public Date getDate(String name) {
        return EntityStore.toDate(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal value = EntityStore.toBigDecimal(get(name));
        return value == null ? BigDecimal.ZERO : value;
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        return value instanceof LocaleString ? (LocaleString) value : new LocaleString(EntityStore.toStr(value));
    }

    public DynamicObject getDynamicObject(String name) {
        int dot = name.lastIndexOf('.');
        if (dot > 0 && !values.containsKey(name)) {
            DynamicObject owner = getDynamicObject(name.substring(0, dot));
            return owner == null ? null : owner.getDynamicObject(name.substring(dot + 1));
        }
        Object value = get(name);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        if (EntityStore.isEmptyRef(value)) {
            return null;
        }
        String target = EntityStore.refEntity(this, name);
        DynamicObject row = target == null ? null : EntityStore.findCopy(target, value);
        if (row != null) {
            values.put(name, row);
            return row;
        }
        DynamicObject bare = new DynamicObject(new DynamicObjectType(target == null ? name : target));
        bare.set("id", value);
        return bare;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection collection = new DynamicObjectCollection(new DynamicObjectType(name), this);
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                collection.add((DynamicObject) item);
            }
        }
        values.put(name, collection);
        return collection;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
