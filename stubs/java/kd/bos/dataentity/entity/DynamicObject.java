/* Stand-in for the host platform's data row: plain, in-memory; not the host's code. */
package kd.bos.dataentity.entity;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/** Named values of one row of an entity; a value may be another DynamicObject (a reference). Names ignore case. */
public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /** A dotted name reads through references; "ref.id" on a plain value gives the value itself. */
    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return values.get(name);
        }
        Object ref = values.get(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        if (ref instanceof DynamicObject) {
            return ((DynamicObject) ref).get(rest);
        }
        return "id".equalsIgnoreCase(rest) ? ref : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /** Dates read as java.sql.Timestamp text ("yyyy-MM-dd HH:mm:ss.f"); a reference reads as its id. */
    public String getString(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Date) {
            return new Timestamp(((Date) v).getTime()).toString();
        }
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().isBlank() ? 0L : Long.parseLong(v.toString().trim());
    }

    /** All values, read-only. */
    public Map<String, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }
}
