// Stand-in for the platform's WTCAppContextHelper: one shared instance per bean class, and project parameters read from the
// JVM's system properties with the caller's default when unset.
package kd.wtc.wtbs.common.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WTCAppContextHelper {
    private static final Map<Class<?>, Object> BEANS = new ConcurrentHashMap<>();
    private static final ProjectParams PROJECT_PARAMS = new ProjectParams();

    @SuppressWarnings("unchecked")
    public static <T> T getBean(Class<T> beanClass) {
        return (T) BEANS.computeIfAbsent(beanClass, type -> {
            try {
                java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create bean " + type.getName(), e);
            }
        });
    }

    public static ProjectParams getProjectParams() {
        return PROJECT_PARAMS;
    }

    public static class ProjectParams {
        public int getIntValue(String key, int defaultValue) {
            return Integer.getInteger(key, defaultValue);
        }

        public String getString(String key, String defaultValue) {
            return System.getProperty(key, defaultValue);
        }
    }
}
