// Stand-in for the platform's algo Row: one row of a DataSet, values by field name.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.EntityStore;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String field) {
        if (!values.containsKey(field)) {
            throw new IllegalArgumentException("No field " + field + " in row " + values.keySet());
        }
        return values.get(field);
    }

    public Long getLong(String field) {
        Object value = get(field);
        return value == null ? null : EntityStore.toLong(value);
    }

    public Integer getInteger(String field) {
        Object value = get(field);
        return value == null ? null : (int) EntityStore.toLong(value);
    }

    public String getString(String field) {
        return EntityStore.toStr(get(field));
    }

    public Date getDate(String field) {
        return EntityStore.toDate(get(field));
    }

    public BigDecimal getBigDecimal(String field) {
        return EntityStore.toBigDecimal(get(field));
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
