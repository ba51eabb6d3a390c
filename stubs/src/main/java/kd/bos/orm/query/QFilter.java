// Stand-in for the platform's QFilter: a condition (=, !=, >, >=, <, <=, in, not in) joined by and/or, evaluated on stored rows.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntityStore;

/**
 * This stub tests rows in memory through test and testAll, whereas the platform's QFilter becomes
 * a condition of the database query.
 */
public class QFilter implements Serializable {
    public static final String equals = "=";
    public static final String in = "in";

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the row meets this condition and its and/or parts, taken left to right. */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    /** Whether the row meets every filter of the array (null entries are skipped). */
    public static boolean testAll(DynamicObject row, QFilter... filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean testSelf(DynamicObject row) {
        List<Object> found = EntityStore.pathValues(row, property, true);
        if (found.isEmpty()) {
            found = Arrays.asList((Object) null);
        }
        if ("not in".equals(cp) || "!=".equals(cp)) {
            for (Object v : found) {
                if (matches(v)) {
                    return false;
                }
            }
            return true;
        }
        for (Object v : found) {
            if (matches(v)) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(Object v) {
        switch (cp) {
            case "=":
            case "!=":
                return same(v, value);
            case ">":
                return v != null && EntityStore.compare(v, value) > 0;
            case ">=":
                return v != null && EntityStore.compare(v, value) >= 0;
            case "<":
                return v != null && EntityStore.compare(v, value) < 0;
            case "<=":
                return v != null && EntityStore.compare(v, value) <= 0;
            case "in":
            case "not in":
                for (Object item : items(value)) {
                    if (same(v, item)) {
                        return true;
                    }
                }
                return false;
            default:
                // Operators other than the eight handled above, such as like, fail here with
                // IllegalArgumentException, and only once a row is tested; the platform's QFilter
                // accepts them.
                throw new IllegalArgumentException("QFilter operator not supported: " + cp);
        }
    }

    private static boolean same(Object v, Object expected) {
        if (v == null || expected == null) {
            Object other = v == null ? expected : v;
            return other == null || other instanceof Number && ((Number) other).longValue() == 0L;
        }
        return EntityStore.compare(v, expected) == 0;
    }

    private static Collection<?> items(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().toList();
        }
        return value == null ? List.of() : Arrays.asList(value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(" + property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return text.append(')').toString();
    }
}
