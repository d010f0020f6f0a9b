package kd.hr.hbp.common.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

/** Stand-in for the platform's JSON helper; hands on to fastjson. */
public class HRJSONUtils {
    public static Map<String, Object> convertJSONObjectToMap(Object message) {
        if (message == null) {
            return new HashMap<>();
        }
        if (message instanceof Map) {
            return new HashMap<>(JSONObject.parseObject(JSON.toJSONString(message)));
        }
        return new HashMap<>(JSONObject.parseObject(message.toString()));
    }

    public static Long getLongValOfCustomParam(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    /**
     * Writes a repeated object out in full at each place, as a plain JSON writer does. Declares the
     * IOException of the platform's writer; fastjson does not throw it.
     */
    public static String toString(Object value) throws IOException {
        return JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);
    }
}
