/*
 * Stand-in for the platform's business data helper, over the ORM stand-in.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** Page pageIndex (from 0) of pageSize objects that pass the filters. */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy,
                                       int pageIndex, int pageSize) {
        List<DynamicObject> objects = ORM.query(entityName, filters, orderBy);
        int from = Math.min(pageIndex * pageSize, objects.size());
        return objects.subList(from, Math.min(from + pageSize, objects.size())).toArray(new DynamicObject[0]);
    }
}
