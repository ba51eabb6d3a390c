// Stand-in for the platform's Tuple: an immutable pair (readable from JSON {"key", "value"}).
package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

public class Tuple<K, V> {
    private final K key;
    private final V value;

    @JSONCreator
    public Tuple(@JSONField(name = "key") K key, @JSONField(name = "value") V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
