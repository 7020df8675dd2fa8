/* Stand-in for the host platform's save service: plain, in-memory; not the host's code. */
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class SaveServiceHelper {
    private static long nextId = 100_000_000L;

    private SaveServiceHelper() {
    }

    /** A row without id (null, 0 or blank) gets a new Long id; a row with a stored row's id replaces it. Returns the rows given. */
    public static synchronized DynamicObject[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            Object pk = obj.getPkValue();
            if (pk == null || "0".equals(pk.toString()) || pk.toString().isBlank()) {
                obj.set("id", nextId++);
            } else if (pk instanceof Number) {
                nextId = Math.max(nextId, ((Number) pk).longValue() + 1);
            }
            List<DynamicObject> rows = BusinessDataServiceHelper.rows(obj.getEntityName());
            if (rows.stream().noneMatch(r -> r == obj)) {
                String id = obj.getPkValue().toString();
                rows.removeIf(r -> r.getPkValue() != null && id.equals(r.getPkValue().toString()));
                rows.add(obj);
            }
        }
        return objs;
    }
}
