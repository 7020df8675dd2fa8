/* Stand-in for the host platform's row-to-map helper: plain, in-memory; not the host's code. */
package kd.bos.openapi.base.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class DynamicObjectUtil {
    private DynamicObjectUtil() {
    }

    /** A new, changeable map of the row's values; references become nested maps. */
    public static Map<String, Object> serializeToMap(DynamicObject obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        obj.getValues().forEach((k, v) -> map.put(k, v instanceof DynamicObject ? serializeToMap((DynamicObject) v) : v));
        return map;
    }
}
