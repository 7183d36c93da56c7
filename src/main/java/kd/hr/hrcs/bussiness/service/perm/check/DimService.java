/*
 * Dimension look-ups (hrcs_dimension).
 */
package kd.hr.hrcs.bussiness.service.perm.check;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class DimService {

    /** Id of the dimension with that number, null when there is none. */
    public static Long getDimIdByNumber(String dimNumber) {
        DynamicObject dim = new HRBaseServiceHelper("hrcs_dimension").queryOne("id", new QFilter[]{new QFilter("number", "=", dimNumber)});
        return dim == null ? null : dim.getLong("id");
    }
}
