package kd.bos.portal.util;

import com.alibaba.fastjson.JSON;

/** Stand-in for the platform's JSON serialisation utility: hands on to fastjson. */
public class SerializationUtils {
    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
