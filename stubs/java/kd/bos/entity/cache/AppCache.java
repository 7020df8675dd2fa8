/* Stand-in for the host platform: one shared cache an app, in memory, keeping values as JSON as a shared cache does. Not the host's code. */
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

public class AppCache {
    private static final Map<String, Map<String, String>> CACHES = new ConcurrentHashMap<>();

    public static IAppCache get(String app) {
        Map<String, String> values = CACHES.computeIfAbsent(app, k -> new ConcurrentHashMap<>());
        return new IAppCache() {
            public void put(String key, Object value) {
                values.put(key, value instanceof String ? (String) value : JSON.toJSONString(value));
            }

            public <T> T get(String key, Class<T> type) {
                String json = values.get(key);
                if (json == null || type == String.class) {
                    return type.cast(json);
                }
                return JSON.parseObject(json, type);
            }

            public void remove(String key) {
                values.remove(key);
            }
        };
    }

    /** The host's part: empties every app's cache. */
    public static void clear() {
        CACHES.clear();
    }
}
