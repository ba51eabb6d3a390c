// Stand-in for the platform's DispatchServiceHelper: finds "<cloud>.<app>.<Service>" in the classpath's services.json files and calls that class's public method of the name and argument count.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class DispatchServiceHelper {

    private static Map<String, String> services;
    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        String key = cloud + "." + app + "." + service;
        String className = services().get(key);
        if (className == null) {
            throw new KDException(null, new ErrorCode("", "No service " + key + " in services.json"));
        }
        Object impl = INSTANCES.computeIfAbsent(className, DispatchServiceHelper::instantiate);
        for (Method m : impl.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(impl, args);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new KDException(e.getCause(), new ErrorCode("", String.valueOf(e.getCause())));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new KDException(null, new ErrorCode("", "No method " + method + " with " + args.length + " arguments in " + className));
    }

    private static synchronized Map<String, String> services() {
        if (services == null) {
            Map<String, String> found = new HashMap<>();
            try {
                Enumeration<URL> urls = DispatchServiceHelper.class.getClassLoader().getResources("services.json");
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        JSONObject json = JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
                        json.forEach((k, v) -> found.put(k, (String) v));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            services = found;
        }
        return services;
    }

    private static Object instantiate(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create service " + className, e);
        }
    }
}
