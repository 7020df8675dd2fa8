/* Stand-in for the host platform's data service: plain, in-memory; not the host's code. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** Entity name -> rows, kept in memory. */
public final class BusinessDataServiceHelper {
    private static final Map<String, List<DynamicObject>> TABLES = new ConcurrentHashMap<>();

    private BusinessDataServiceHelper() {
    }

    /** The stored rows of an entity (the live list). */
    public static List<DynamicObject> rows(String entityName) {
        return TABLES.computeIfAbsent(entityName.toLowerCase(), k -> new ArrayList<>());
    }

    /** Forgets every row of every entity. */
    public static void clear() {
        TABLES.clear();
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    /** Rows passing every filter (null entries and a null array pass all); whole rows, whatever is selected. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return rows(entityName).stream().filter(row -> {
            for (QFilter f : filters == null ? new QFilter[0] : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
            return true;
        }).toArray(DynamicObject[]::new);
    }

    /** The first row passing the filters, or null. */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] found = load(entityName, selectProperties, filters);
        return found.length == 0 ? null : found[0];
    }
}
