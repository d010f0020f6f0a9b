package kd.bos.dataentity.serialization;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the platform's serializer: JSON through fastjson; the Base64 form is that JSON in
 * Base64. A data row is written as its values by property name.
 */
public class SerializationUtils {
    public static String toJsonString(Object obj) {
        return JSON.toJSONString(plain(obj));
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static String serializeToBase64(Object obj) {
        return Base64.getEncoder().encodeToString(toJsonString(obj).getBytes(StandardCharsets.UTF_8));
    }

    /** The value back from its Base64 form: a map, a list or a plain value. */
    public static Object deSerializeFromBase64(String base64) {
        return JSON.parse(new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8));
    }

    /** Data rows as maps of their values, arrays and collections as lists; anything else as it is. */
    private static Object plain(Object obj) {
        if (obj instanceof DynamicObject) {
            return plain(((DynamicObject) obj).values());
        }
        if (obj instanceof Map) {
            Map<Object, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) obj).entrySet()) {
                out.put(e.getKey(), plain(e.getValue()));
            }
            return out;
        }
        if (obj instanceof Collection || obj instanceof Object[]) {
            Collection<?> items = obj instanceof Collection ? (Collection<?>) obj : java.util.Arrays.asList((Object[]) obj);
            List<Object> out = new ArrayList<>();
            for (Object item : items) {
                out.add(plain(item));
            }
            return out;
        }
        return obj;
    }
}
