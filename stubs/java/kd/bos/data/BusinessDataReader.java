/* Stand-in for the host platform's data reader: plain, in-memory; not the host's code. */
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache.EntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class BusinessDataReader {
    private BusinessDataReader() {
    }

    /** The stored rows of the type's entity whose id is one of pkValues. */
    public static DynamicObject[] load(Object[] pkValues, EntityType type, boolean loadReferenceData) {
        return BusinessDataServiceHelper.load(type.name(), "id", new QFilter[]{new QFilter("id", "in", pkValues)});
    }
}
