// Stand-in for the platform's database: one in-memory table per entity, ids from one counter, and the entity settings (entities.json).
package kd.bos.dataentity.entity;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class EntityStore {
    private static final Map<String, LinkedHashMap<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong COUNTER = new AtomicLong(100000L);
    private static Map<String, Map<String, String>> refs;
    private static Map<String, String> sameTable;

    private EntityStore() {
    }

    public static long nextId() {
        return COUNTER.incrementAndGet();
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    // ---- entity settings ----

    private static synchronized void loadSettings() {
        if (refs != null) {
            return;
        }
        Map<String, Map<String, String>> readRefs = new HashMap<>();
        Map<String, String> readTables = new HashMap<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> urls = (loader == null ? EntityStore.class.getClassLoader() : loader).getResources("entities.json");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JSONObject json = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    JSONObject refJson = json.getJSONObject("refs");
                    if (refJson != null) {
                        for (String entity : refJson.keySet()) {
                            JSONObject fields = refJson.getJSONObject(entity);
                            Map<String, String> map = readRefs.computeIfAbsent(entity, k -> new HashMap<>());
                            fields.forEach((field, target) -> map.put(field, String.valueOf(target)));
                        }
                    }
                    JSONObject tableJson = json.getJSONObject("tables");
                    if (tableJson != null) {
                        tableJson.forEach((entity, table) -> readTables.put(entity, String.valueOf(table)));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("entities.json cannot be read", e);
        }
        sameTable = readTables;
        refs = readRefs;
    }

    static String entityKey(DynamicObject obj) {
        String name = obj.getDataEntityType().getName();
        return obj.parent == null ? name : entityKey(obj.parent) + "." + name;
    }

    static String refEntity(DynamicObject obj, String field) {
        loadSettings();
        Map<String, String> fields = refs.get(entityKey(obj));
        if (fields == null && obj.parent == null) {
            return null;
        }
        if (fields == null) {
            fields = refs.get(obj.getDataEntityType().getName());
        }
        return fields == null ? null : fields.get(field);
    }

    private static String tableOf(String entity) {
        loadSettings();
        return sameTable.getOrDefault(entity, entity);
    }

    // ---- rows ----

    private static DynamicObject find(String entity, Object id) {
        LinkedHashMap<Object, DynamicObject> table = TABLES.get(tableOf(entity));
        Object key = keyOf(id);
        if (table != null && table.containsKey(key)) {
            return table.get(key);
        }
        int dot = entity.lastIndexOf('.');
        if (dot > 0) {
            LinkedHashMap<Object, DynamicObject> parents = TABLES.get(tableOf(entity.substring(0, dot)));
            String entry = entity.substring(dot + 1);
            for (DynamicObject parent : parents == null ? Collections.<DynamicObject>emptyList() : parents.values()) {
                Object rows = parent.values.get(entry);
                if (rows instanceof List) {
                    for (Object row : (List<?>) rows) {
                        if (keyOf(((DynamicObject) row).getPkValue()).equals(key)) {
                            return (DynamicObject) row;
                        }
                    }
                }
            }
        }
        return null;
    }

    static synchronized DynamicObject findCopy(String entity, Object id) {
        DynamicObject row = find(entity, id);
        return row == null ? null : copy(row, new DynamicObjectType(entity));
    }

    /** The stored rows of an entity (the stored objects themselves: read them, do not change them). */
    public static synchronized List<DynamicObject> rows(String entity) {
        LinkedHashMap<Object, DynamicObject> table = TABLES.get(tableOf(entity));
        return table == null ? new ArrayList<>() : new ArrayList<>(table.values());
    }

    /** Stores a copy of the row (new id from the counter when it has none, written back into the row). */
    public static synchronized void save(String entity, DynamicObject row) {
        assignIds(row);
        TABLES.computeIfAbsent(tableOf(entity), k -> new LinkedHashMap<>())
                .put(keyOf(row.getPkValue()), storeCopy(row, new DynamicObjectType(entity)));
    }

    public static synchronized void delete(String entity, Object id) {
        LinkedHashMap<Object, DynamicObject> table = TABLES.get(tableOf(entity));
        if (table != null) {
            table.remove(keyOf(id));
        }
    }

    private static void assignIds(DynamicObject row) {
        Object pk = row.getPkValue();
        if (isEmptyRef(pk)) {
            row.set("id", nextId());
        } else if (pk instanceof Number) {
            COUNTER.accumulateAndGet(((Number) pk).longValue(), Math::max);
        }
        for (Object value : row.values.values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) value) {
                    assignIds(entry);
                }
            }
        }
    }

    private static Object keyOf(Object id) {
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        }
        if (id instanceof Number || id instanceof String && ((String) id).matches("-?\\d+")) {
            return toLong(id);
        }
        return id == null ? 0L : id;
    }

    /** A copy for the store: a referenced row that is itself stored is kept as its id. */
    private static DynamicObject storeCopy(DynamicObject src, DynamicObjectType type) {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> e : src.values.entrySet()) {
            Object value = e.getValue();
            if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                Object pk = ref.getPkValue();
                value = pk != null && find(ref.getDataEntityType().getName(), pk) != null
                        ? pk : storeCopy(ref, new DynamicObjectType(ref.getDataEntityType().getName()));
            } else if (isRows(value)) {
                DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(e.getKey()), copy);
                for (Object row : (List<?>) value) {
                    DynamicObject entry = (DynamicObject) row;
                    rows.add(storeCopy(entry, new DynamicObjectType(entry.getDataEntityType().getName())));
                }
                value = rows;
            } else {
                value = copyValue(value);
            }
            copy.values.put(e.getKey(), value);
        }
        return copy;
    }

    /** A deep copy of a row, typed by the given type. */
    public static DynamicObject copy(DynamicObject src, DynamicObjectType type) {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> e : src.values.entrySet()) {
            copy.values.put(e.getKey(), copyOf(e.getKey(), e.getValue(), copy));
        }
        return copy;
    }

    /** The names of the values a row holds (for stand-ins that copy a row field by field). */
    public static List<String> keys(DynamicObject row) {
        return new ArrayList<>(row.values.keySet());
    }

    private static Object copyOf(String name, Object value, DynamicObject owner) {
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            return copy(ref, new DynamicObjectType(ref.getDataEntityType().getName()));
        }
        if (isRows(value)) {
            DynamicObjectType entryType = new DynamicObjectType(name);
            DynamicObjectCollection rows = new DynamicObjectCollection(entryType, owner);
            for (Object row : (List<?>) value) {
                rows.add(copy((DynamicObject) row, entryType));
            }
            return rows;
        }
        return copyValue(value);
    }

    static boolean isEmptyRef(Object value) {
        return value == null || value instanceof Number && ((Number) value).longValue() == 0L
                || value instanceof String && (((String) value).trim().isEmpty() || "0".equals(((String) value).trim()));
    }

    private static boolean isRows(Object value) {
        return value instanceof DynamicObjectCollection
                || value instanceof List && !((List<?>) value).isEmpty() && ((List<?>) value).get(0) instanceof DynamicObject;
    }

    private static Object copyValue(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof List) {
            return new ArrayList<>((List<?>) value);
        }
        return value;
    }

    // ---- selected fields ----

    /** Parses "a, b.c, d as e" into pairs {path, name}. */
    public static List<String[]> selectors(String select) {
        List<String[]> result = new ArrayList<>();
        if (select == null || select.trim().isEmpty()) {
            return result;
        }
        for (String part : select.split(",")) {
            String text = part.trim();
            if (text.isEmpty()) {
                continue;
            }
            String[] words = text.split("\\s+");
            if (words.length == 3 && "as".equalsIgnoreCase(words[1])) {
                result.add(new String[] {words[0], words[2]});
            } else {
                result.add(new String[] {words[0], words[0]});
            }
        }
        return result;
    }

    /** The selected fields of a row (plus its id); flat turns references into ids. */
    public static synchronized DynamicObject project(DynamicObject row, List<String[]> selectors, boolean flat,
            DynamicObjectType type) {
        DynamicObject result = new DynamicObject(type);
        result.values.put("id", row.getPkValue());
        for (String[] selector : selectors) {
            Object value = row.values.containsKey(selector[0]) ? row.values.get(selector[0]) : row.get(selector[0]);
            if (flat && value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            result.values.put(selector[1], copyOf(selector[1], value, result));
            int dot = selector[0].indexOf('.');
            if (dot > 0 && !flat) {
                // A reference read through keeps its id, as the platform's row holds the referenced object.
                result.values.putIfAbsent(selector[0].substring(0, dot) + ".id", row.get(selector[0].substring(0, dot) + ".id"));
            }
        }
        return result;
    }

    /**
     * The values found along a dotted path: references are read through (by the entity settings), entries give one
     * value per row; with pk set, a row found at the end gives its id.
     */
    public static List<Object> pathValues(DynamicObject row, String path, boolean pk) {
        List<Object> result = new ArrayList<>();
        collect(row, path, pk, result);
        return result;
    }

    private static void collect(DynamicObject row, String path, boolean pk, List<Object> result) {
        if (row.values.containsKey(path)) {
            add(row.values.get(path), pk, result);
            return;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            add(row.get(path), pk, result);
            return;
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object value = row.get(head);
        if (isRows(value)) {
            for (Object entry : (List<?>) value) {
                collect((DynamicObject) entry, rest, pk, result);
            }
        } else if (value instanceof DynamicObject) {
            collect((DynamicObject) value, rest, pk, result);
        } else if (isEmptyRef(value)) {
            result.add(null);
        } else if ("id".equals(rest)) {
            result.add(value);
        } else {
            String target = refEntity(row, head);
            DynamicObject ref;
            synchronized (EntityStore.class) {
                ref = target == null ? null : find(target, value);
            }
            if (ref == null) {
                result.add(null);
            } else {
                collect(ref, rest, pk, result);
            }
        }
    }

    private static void add(Object value, boolean pk, List<Object> result) {
        if (pk && value instanceof DynamicObject) {
            result.add(((DynamicObject) value).getPkValue());
        } else if (pk && isRows(value)) {
            for (Object item : (List<?>) value) {
                add(item, true, result);
            }
        } else {
            result.add(value);
        }
    }

    // ---- conversions ----

    public static String toStr(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            return toStr(((DynamicObject) value).getPkValue());
        }
        // A date reads as its text "yyyy-MM-dd HH:mm:ss" (the punch-card sync cuts the day from it).
        if (value instanceof Date) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
    }

    public static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Character) {
            return Long.parseLong(value.toString());
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            return text.isEmpty() ? 0L : new BigDecimal(text).longValue();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return 0L;
    }

    public static boolean toBool(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value != null) {
            String text = value.toString().trim();
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        }
        return false;
    }

    public static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Long) {
            return new Date((Long) value);
        }
        if (value instanceof LocalDate) {
            return Date.from(((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        if (value instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant());
        }
        return null;
    }

    public static BigDecimal toBigDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return new BigDecimal(((String) value).trim());
        }
        return null;
    }

    /** Compares two stored values: numbers by value, dates by time, the rest as text; null first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            return Long.compare(toLong(toDate(a) == null ? a : toDate(a)), toLong(toDate(b) == null ? b : toDate(b)));
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBool(a), toBool(b));
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = numberOf(a);
            BigDecimal y = numberOf(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal numberOf(Object value) {
        try {
            return value instanceof Character ? new BigDecimal(value.toString()) : toBigDecimal(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Sorts rows by "a asc, b.c desc" (dotted paths read through references). */
    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        List<String[]> keys = new ArrayList<>();
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (!words[0].isEmpty()) {
                keys.add(new String[] {words[0], words.length > 1 ? words[1] : "asc"});
            }
        }
        Map<DynamicObject, Map<String, Object>> cache = new HashMap<>();
        rows.sort((x, y) -> {
            for (String[] key : keys) {
                int c = compare(sortValue(cache, x, key[0]), sortValue(cache, y, key[0]));
                if (c != 0) {
                    return "desc".equalsIgnoreCase(key[1]) ? -c : c;
                }
            }
            return 0;
        });
    }

    private static Object sortValue(Map<DynamicObject, Map<String, Object>> cache, DynamicObject row, String path) {
        return cache.computeIfAbsent(row, r -> new HashMap<>()).computeIfAbsent(path, p -> {
            List<Object> found = pathValues(row, p, true);
            return found.isEmpty() ? null : found.get(0);
        });
    }
}
