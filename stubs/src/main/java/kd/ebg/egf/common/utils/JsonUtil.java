/*
 * Stand-in for the host platform's JSON helper: one line of JSON for an object.
 */
package kd.ebg.egf.common.utils;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    private JsonUtil() {
    }

    public static String toJsonLine(Object value) {
        return JSON.toJSONString(value);
    }
}
