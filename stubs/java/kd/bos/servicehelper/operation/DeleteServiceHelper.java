/* Stand-in for the host platform's delete service: plain, in-memory; not the host's code. */
package kd.bos.servicehelper.operation;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class DeleteServiceHelper {
    private DeleteServiceHelper() {
    }

    /** Deletes the rows passing every filter (null, empty or null entries: all rows); returns how many. */
    public static int delete(String entityName, QFilter[] filters) {
        List<DynamicObject> hit = Arrays.asList(BusinessDataServiceHelper.load(entityName, "id", filters));
        BusinessDataServiceHelper.rows(entityName).removeIf(hit::contains);
        return hit.size();
    }
}
