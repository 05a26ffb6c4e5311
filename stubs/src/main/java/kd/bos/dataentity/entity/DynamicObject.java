/*
 * Stand-in for the host platform's data record: a row of named values, as the certificate
 * repository stand-in hands them out.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> values;

    public DynamicObject(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public Object get(String name) {
        return values.get(name);
    }

    public boolean getBoolean(String name) {
        Object value = values.get(name);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : String.valueOf(value);
    }
}
