// Stand-in for the platform's task category metadata: each category's entities and classes, read from every tasks.json on
// the classpath ({"<category>": {"main", "subTask", "detail", "processor", "executor", "callback"}}).
package kd.wtc.wtbs.business.task.common;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class WTCTaskCategory {
    private static Map<String, WTCTaskCategory> categories;

    public final String name;
    public final String main;
    public final String subTask;
    public final String detail;
    public final String processor;
    public final String executor;
    public final String callback;

    private WTCTaskCategory(String name, JSONObject json) {
        this.name = name;
        this.main = json.getString("main");
        this.subTask = json.getString("subTask");
        this.detail = json.getString("detail");
        this.processor = json.getString("processor");
        this.executor = json.getString("executor");
        this.callback = json.getString("callback");
    }

    private static synchronized Map<String, WTCTaskCategory> all() {
        if (categories == null) {
            Map<String, WTCTaskCategory> read = new HashMap<>();
            try {
                Enumeration<URL> urls = loader().getResources("tasks.json");
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        JSONObject json = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        json.keySet().forEach(key -> read.put(key, new WTCTaskCategory(key, json.getJSONObject(key))));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("tasks.json cannot be read", e);
            }
            categories = read;
        }
        return categories;
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader == null ? WTCTaskCategory.class.getClassLoader() : loader;
    }

    public static WTCTaskCategory of(String category) {
        WTCTaskCategory found = all().get(category);
        if (found == null) {
            throw new IllegalArgumentException("Unknown task category " + category);
        }
        return found;
    }

    /** The stored sub-task row with this id, searched in every category's sub-task entity (null when none). */
    public static DynamicObject loadSubTask(long subTaskId) {
        for (WTCTaskCategory category : all().values()) {
            DynamicObject row = new HRBaseServiceHelper(category.subTask).loadDynamicObject(new QFilter("id", "=", subTaskId));
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** A new instance of the named class, or null when the class is not on the classpath. */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(String className) {
        try {
            return (T) Class.forName(className, true, loader()).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }
}
