/*
 * Stand-in for the host platform's bean lookup: one instance per class, made on first use.
 */
package kd.ebg.aqap.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpringContextUtil {

    private static final Map<Class<?>, Object> BEANS = new ConcurrentHashMap<>();

    private SpringContextUtil() {
    }

    public static Object getBean(Class<?> type) {
        return BEANS.computeIfAbsent(type, clazz -> {
            try {
                return clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create bean " + clazz.getName(), e);
            }
        });
    }
}
