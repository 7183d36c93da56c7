/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.service.perm.check.helper;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.model.DimValueResultWithSub;

public class HRBizPermServiceHelper {

    public static List<Long> getAllAdminOrgs(Boolean isEnabled) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static List<Object> getAuthorizedF7Range(long userId, String appId, String entityNumber, String permItemId, String propKey) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static QFilter assembleUserEntryDataRuleQFilter(long userId, String appId, String entityNumber, String permItemId) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static DimValueResult getEntityDimValue(Long userId, String appId, String entityNumber, String permItemId, Long dimId) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static DimValueResultWithSub getEntityDimValueWithSub(Long userId, String appId, String entityNumber, String permItemId, Long dimId) {
        throw new UnsupportedOperationException("not yet written");
    }
}
