/* Stand-in for the host platform's query service: plain, in-memory; not the host's code. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    /** The selected fields of the rows passing the filters; a reference gives its id. orderBy like "a asc,b desc" or null. */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject obj : BusinessDataServiceHelper.load(entityName, selectFields, filters)) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : selectFields.split(",")) {
                Object v = obj.get(field.trim());
                row.put(field.trim(), v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
            rows.add(row);
        }
        DataSet ds = new DataSet(rows);
        return orderBy == null || orderBy.isBlank() ? ds : ds.orderBy(orderBy.split(","));
    }
}
