// Stand-in for the platform's form data model: values and entry rows in one DynamicObject; base-data fields (named in
// forms.json) take ids and hold the referenced rows; a change outside init mode is told to the page's plug-ins.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormConfig;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Holds a page's values in one DynamicObject; setValue writes the head row unless the config lists
 * the key under an entry, and then writes that entry's row. A reference ending in "[]" stores a
 * new collection with fbasedataid and fbasedataid_id for each id; any other reference loads one
 * row through HRBaseServiceHelper and sets key_id (0L for null), and an unknown id gets an empty
 * row holding that id. An id of 0 or "0" gives null. Between beginInit and endInit no event fires;
 * otherwise a change, compared by primary key or as two empty collections, sends one
 * PropertyChangedArgs. Creating or deleting rows fires none.
 */
public class AbstractFormDataModel implements IDataModel {
    private final DynamicObject dataEntity;
    private final FormConfig config;
    private final Consumer<PropertyChangedArgs> changed;
    private boolean init;

    public AbstractFormDataModel(DynamicObject dataEntity, FormConfig config, Consumer<PropertyChangedArgs> changed) {
        this.dataEntity = dataEntity;
        this.config = config;
        this.changed = changed;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, 0);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entry = entryOf(key);
        DynamicObject target = entry == null ? dataEntity : getEntryEntity(entry).get(row);
        Object old = target.get(key);
        Object now = put(target, key, value, refOf(entry, key));
        if (!init && !same(old, now)) {
            changed.accept(new PropertyChangedArgs(new FieldProp(key), new ChangeData[] {new ChangeData(row, old, now)}));
        }
    }

    @Override
    public void beginInit() {
        init = true;
    }

    @Override
    public void endInit() {
        init = false;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    public DynamicObjectCollection getEntityEntity(String entryKey) {
        return getEntryEntity(entryKey);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = createNewEntryRow(entryKey);
        }
        return indexes;
    }

    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        int[] indexes = new int[values.getRows().size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = createNewEntryRow(entryKey);
            DynamicObject row = getEntryEntity(entryKey).get(indexes[i]);
            for (Map.Entry<String, Object> value : values.getRows().get(i).entrySet()) {
                put(row, value.getKey(), value.getValue(), refOf(entryKey, value.getKey()));
            }
        }
        return indexes;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    public void deleteEntryRow(String entryKey, int row) {
        getEntryEntity(entryKey).remove(row);
    }

    private String entryOf(String key) {
        for (Map.Entry<String, Map<String, String>> entry : config.getEntries().entrySet()) {
            if (entry.getValue().containsKey(key)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private String refOf(String entry, String key) {
        String ref = entry == null ? config.getFields().get(key) : config.getEntries().get(entry).get(key);
        return ref == null || ref.isEmpty() ? null : ref;
    }

    private static Object put(DynamicObject target, String key, Object value, String ref) {
        Object stored = value;
        if (ref != null && ref.endsWith("[]")) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(key), target);
            for (Object id : ids(value)) {
                DynamicObject row = rows.addNew();
                row.set("fbasedataid", load(ref.substring(0, ref.length() - 2), id));
                row.set("fbasedataid_id", id);
            }
            stored = rows;
        } else if (ref != null) {
            stored = value instanceof DynamicObject || value == null ? value : load(ref, value);
            target.set(key + "_id", stored == null ? 0L : ((DynamicObject) stored).getPkValue());
        }
        target.set(key, stored);
        return stored;
    }

    private static List<Object> ids(Object value) {
        if (value == null) {
            return Collections.emptyList();
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return value instanceof Collection ? new ArrayList<>((Collection<?>) value) : Collections.singletonList(value);
    }

    private static DynamicObject load(String entity, Object id) {
        Object pk = id instanceof String ? Long.valueOf((String) id) : id;
        if (pk instanceof Number && ((Number) pk).longValue() == 0L) {
            return null;
        }
        DynamicObject row = new HRBaseServiceHelper(entity).loadSingle(pk);
        if (row == null) {
            row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
            row.set("id", pk);
        }
        return row;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof DynamicObjectCollection || b instanceof DynamicObjectCollection) {
            return a instanceof DynamicObjectCollection && b instanceof DynamicObjectCollection
                    && ((DynamicObjectCollection) a).isEmpty() && ((DynamicObjectCollection) b).isEmpty();
        }
        return Objects.equals(a, b);
    }
}
