/*
 * Placeholder until its issue lands: called signatures only.
 */
package kd.hr.hrcs.bussiness.strategy;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.hr.hbp.common.mservice.HRMServiceResult;

public class StrategyApiServiceHelper {

    public static HRMServiceResult batchModifyStrategyByOrg(List<Map<String, Object>> params) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> orgId2BusinessType, Long businessObjectId) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static Map<Long, Set<Long>> judgeStrategyExist4HrBu(Map<Long, Set<Long>> hrBuAndBusinessTypes) {
        throw new UnsupportedOperationException("not yet written");
    }
}
