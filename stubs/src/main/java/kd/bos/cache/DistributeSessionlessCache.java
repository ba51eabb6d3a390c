// Stand-in for the platform's distributed cache: values by key in this process, with an optional time to live.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class DistributeSessionlessCache {

    private final Map<String, Object[]> values = new ConcurrentHashMap<>();

    public Object get(String key) {
        Object[] entry = values.get(key);
        if (entry == null) {
            return null;
        }
        if ((long) entry[1] < System.currentTimeMillis()) {
            values.remove(key);
            return null;
        }
        return entry[0];
    }

    public void put(String key, String value) {
        values.put(key, new Object[] {value, Long.MAX_VALUE});
    }

    public void put(String key, String value, int timeout, TimeUnit unit) {
        values.put(key, new Object[] {value, System.currentTimeMillis() + unit.toMillis(timeout)});
    }
}
