/* Stand-in for the host platform: an app's shared cache. Not the host's code. */
package kd.bos.entity.cache;

public interface IAppCache {
    void put(String key, Object value);

    <T> T get(String key, Class<T> type);

    void remove(String key);
}
