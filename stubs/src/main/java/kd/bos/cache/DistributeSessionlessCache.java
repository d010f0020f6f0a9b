package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the platform's shared cache of one region: keeps the values put in memory by key. */
public class DistributeSessionlessCache {
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
