// Stand-in for the platform's HRBaseServiceHelper: reads and writes one entity's rows in the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntityStore;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    // ---- reads ----

    private static QFilter[] filtersOf(Object filterOrPk) {
        if (filterOrPk instanceof QFilter[]) {
            return (QFilter[]) filterOrPk;
        }
        if (filterOrPk instanceof QFilter) {
            return new QFilter[] {(QFilter) filterOrPk};
        }
        return new QFilter[] {new QFilter("id", "=", filterOrPk)};
    }

    private List<DynamicObject> find(QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : EntityStore.rows(entityName)) {
            if (QFilter.testAll(row, filters)) {
                found.add(row);
            }
        }
        EntityStore.sort(found, orderBy);
        return top >= 0 && found.size() > top ? new ArrayList<>(found.subList(0, top)) : found;
    }

    private DynamicObject[] select(String select, QFilter[] filters, String orderBy, int top, boolean flat) {
        DynamicObjectType type = new DynamicObjectType(entityName);
        List<String[]> selectors = EntityStore.selectors(select);
        return find(filters, orderBy, top).stream()
                .map(row -> EntityStore.project(row, selectors, flat, type)).toArray(DynamicObject[]::new);
    }

    private DynamicObject[] load(QFilter[] filters) {
        DynamicObjectType type = new DynamicObjectType(entityName);
        return find(filters, null, -1).stream().map(row -> EntityStore.copy(row, type)).toArray(DynamicObject[]::new);
    }

    public DynamicObject[] query(String select, QFilter[] filters) {
        return select(select, filters, null, -1, false);
    }

    public DynamicObject[] query(String select, QFilter[] filters, String orderBy) {
        return select(select, filters, orderBy, -1, false);
    }

    public DynamicObject[] query(String select, QFilter[] filters, String orderBy, int top) {
        return select(select, filters, orderBy, top, false);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return load(filters);
    }

    public DynamicObject queryOne(Object filterOrPk) {
        DynamicObject[] found = load(filtersOf(filterOrPk));
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject queryOne(String select, Object filterOrPk) {
        DynamicObject[] found = select(select, filtersOf(filterOrPk), null, 1, false);
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters) {
        return select(select, filters, null, -1, true);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne(filter);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return load(filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        List<DynamicObject> found = new ArrayList<>();
        for (Object pk : pks == null ? new Object[0] : pks) {
            DynamicObject row = queryOne(pk);
            if (row != null) {
                found.add(row);
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public DynamicObject loadSingle(Object pk) {
        return queryOne(pk);
    }

    public int count(String entityName, QFilter[] filters) {
        return new HRBaseServiceHelper(entityName).find(filters, null, -1).size();
    }

    public DataSet queryDataSet(String algoKey, String select, QFilter[] filters) {
        return queryDataSet(algoKey, select, filters, null);
    }

    public DataSet queryDataSet(String algoKey, String select, QFilter[] filters, String orderBy) {
        List<String[]> selectors = EntityStore.selectors(select);
        List<String> fields = new ArrayList<>();
        selectors.forEach(selector -> fields.add(selector[1]));
        List<Row> rows = new ArrayList<>();
        for (DynamicObject row : find(filters, orderBy, -1)) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String[] selector : selectors) {
                List<Object> found = EntityStore.pathValues(row, selector[0], true);
                values.put(selector[1], found.isEmpty() ? null : found.get(0));
            }
            rows.add(new Row(values));
        }
        return new DataSet(fields, rows);
    }

    // ---- writes ----

    public void save(DynamicObject row) {
        EntityStore.save(entityName, row);
    }

    public Object[] save(DynamicObject[] rows) {
        Arrays.stream(rows).forEach(this::save);
        return rows;
    }

    public DynamicObject saveOne(DynamicObject row) {
        save(row);
        return row;
    }

    public Object[] update(DynamicObject[] rows) {
        Arrays.stream(rows).forEach(this::updateOne);
        return rows;
    }

    public void updateOne(DynamicObject row) {
        DynamicObject stored = loadSingle(row.getPkValue());
        if (stored != null) {
            EntityStore.keys(row).stream().filter(key -> !key.contains(".")).forEach(key -> stored.set(key, row.get(key)));
        }
        save(stored == null ? row : stored);
    }

    public void delete(Object[] pks) {
        for (Object pk : pks) {
            EntityStore.delete(entityName, pk);
        }
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject row : find(filters, null, -1)) {
            EntityStore.delete(entityName, row.getPkValue());
        }
    }
}
