package kd.sdk.hr.hpfs.utils;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for the change-record helper: compares two rows given as JSON objects and returns, as
 * JSON, each property whose value differs with its "before" and "after" value (a missing side is
 * empty). Hands on to fastjson.
 */
public class ChgUtils {
    public static String diffDynamicObject(String beforeJson, String afterJson) {
        JSONObject before = StringUtils.isBlank(beforeJson) ? new JSONObject() : JSON.parseObject(beforeJson);
        JSONObject after = StringUtils.isBlank(afterJson) ? new JSONObject() : JSON.parseObject(afterJson);
        Set<String> keys = new LinkedHashSet<>(before.keySet());
        keys.addAll(after.keySet());
        JSONObject diff = new JSONObject(true);
        for (String key : keys) {
            if (!Objects.equals(before.get(key), after.get(key))) {
                JSONObject change = new JSONObject(true);
                change.put("before", before.get(key));
                change.put("after", after.get(key));
                diff.put(key, change);
            }
        }
        return diff.toJSONString();
    }
}
