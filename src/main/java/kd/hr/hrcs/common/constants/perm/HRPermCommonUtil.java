/*
 * Permission utilities shared by the HR permission services.
 */
package kd.hr.hrcs.common.constants.perm;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class HRPermCommonUtil {

    public static QFilter[] listToQFilters(List<QFilter> qFilters) {
        return qFilters.toArray(new QFilter[0]);
    }
}
